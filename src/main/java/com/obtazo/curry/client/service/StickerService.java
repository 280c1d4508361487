/*
 * Wraps a remote sticker endpoint group behind typed Java calls. Each method puts its arguments
 * into a map, with the client context flattened by toMap. It hands a lambda to the shared
 * RpcRestClient, and the lambda uses the builder to make a POST to a path under /stickerService/
 * and names the type the response becomes. Blocking methods use execute and turn DomainException
 * into other exceptions. Future-returning methods use executeWithFuture and hand results and
 * failures back through an IFuture. The client field is the only state, so the methods can be
 * called in any order.
 */
package com.obtazo.curry.client.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.SyntaxErrorException;
import com.obtazo.curry.client.rpcrest.RpcRestClient;
import com.obtazo.curry.model.DomainException;
import com.obtazo.curry.model.StickerCanNotVisibleException;
import com.obtazo.curry.model.StickerNotFoundException;
import com.obtazo.curry.model.sticker.StickerClientContext;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.model.sticker.StickerRootDto;
import com.obtazo.curry.model.sticker.StickerShopDto;
import com.obtazo.future.IFuture;

import java.util.HashMap;
import java.util.List;

public class StickerService {
  /**
   * The only dependency; it is fixed at construction and every request in this class goes through
   * it.
   */
  private final RpcRestClient rpcRestClient;
 
  public StickerService(RpcRestClient rpcRestClient) {
    this.rpcRestClient = rpcRestClient;
  }

  /**
   * スタンプツリーを取得する.
   * 
   * @param clientContext クライアント情報
   * @throws AsyncException
   */
  public StickerRootDto getStickerRoot(StickerClientContext clientContext) throws AsyncException {
    // execute can throw the checked DomainException, so each blocking method catches it here and
    // keeps its throws clause limited to what it declares.
    try {
      return rpcRestClient
          .execute(builder -> {
            // The map is created inside the lambda, so every run of the lambda gets a fresh body.
            // Its keys are the field names of the JSON request.
            HashMap<String, Object> entry = new HashMap<String, Object>();
            // toMap is called when the lambda runs, so a null clientContext fails there rather
            // than at method entry.
            entry.put("clientContext", clientContext.toMap());

            // The builder chain fixes the endpoint path and the POST method, attaches the map as
            // the JSON body, and passes the class token that selects the response type.
            return builder.withPath("/stickerService/getStickerRoot")
                .withHttpPost()
                .withJsonBody(entry)
                .build(StickerRootDto.class);
          });
    } catch (DomainException e) {
      // For this endpoint no DomainException is passed on to the caller; any DomainException
      // becomes a SyntaxErrorException.
      throw new SyntaxErrorException(); // never happen
    }
  }

  /**
   * スタンプのショップ情報を取得する.
   * 
   * @param uid ユーザーID
   * @param clientContext クライアント情報
   * @param itemSize スタンプアイテム数
   * @throws AsyncException
   */
  public StickerShopDto getStickerShop(String uid, StickerClientContext clientContext, int itemSize)
      throws AsyncException {
    try {
      return rpcRestClient
          .execute(builder -> {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("clientContext", clientContext.toMap());
            entry.put("uid", uid);
            // The int is autoboxed to Integer when it is put in the map and is sent as given, with
            // no range check here.
            entry.put("itemSize", itemSize);

            return builder.withPath("/stickerService/getStickerShop")
                .withHttpPost()
                .withJsonBody(entry)
                .build(StickerShopDto.class);
          });
    } catch (DomainException e) {
      throw new SyntaxErrorException(); // never happen
    }
  }

  
  /**
   * 指定したスタンプのパッケージ情報を取得する
   * 
   * @param uid ユーザーID
   * @param clientContext クライアント情報
   * @param stickerCode スタンプコード
   * @throws StickerNotFoundException
   * @throws StickerCanNotVisibleException スタンプが表示できない場合
   * @throws AsyncException
   */
  public StickerPackageDto getVisibleSticker(String uid, StickerClientContext clientContext, String stickerCode)
      throws StickerNotFoundException, StickerCanNotVisibleException, AsyncException {
    try {
      return rpcRestClient
          .execute(builder -> {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("clientContext", clientContext.toMap());
            entry.put("uid", uid);
            entry.put("stickerCode", stickerCode);

            return builder.withPath("/stickerService/getVisibleSticker")
                .withHttpPost()
                .withJsonBody(entry)
                .build(StickerPackageDto.class);
          });
    } catch (DomainException e) {
      // Only two DomainException subtypes reach the caller. They are cast back to their own types
      // so they match the checked throws clause. For example, a StickerNotFoundException from the
      // server call is rethrown unchanged, while any other subtype is replaced by a
      // SyntaxErrorException.
      if (e instanceof StickerNotFoundException) {
        throw (StickerNotFoundException) e;
      } else if (e instanceof StickerCanNotVisibleException) {
        throw (StickerCanNotVisibleException) e;
      } else {
        throw new SyntaxErrorException(); // never happen
      }
    }
  }
  
  

  /**
   * ユーザーが所持しているスタンプ一覧を取得する
   * 
   * @param uid ユーザーID
   * @param clientContext クライアント情報
   * @param tabCode タブコード
   * @param startIndex 最初の取得位置
   * @param itemSize スタンプアイテムサイズ
   * @throws AsyncException
   */
  public List<StickerItemDto> listStickerItems(String uid, StickerClientContext clientContext, String tabCode, int startIndex, int itemSize)
      throws AsyncException {
    try {
      return rpcRestClient
          .execute(builder -> {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("clientContext", clientContext.toMap());
            entry.put("uid", uid);
            entry.put("tabCode", tabCode);
            // startIndex and itemSize go into the body unchanged. Zero or negative values are not
            // checked on this side.
            entry.put("startIndex", startIndex);
            entry.put("itemSize", itemSize);

            return builder.withPath("/stickerService/listStickerItems")
                .withHttpPost()
                .withJsonBody(entry)
                .build(new TypeReference<List<StickerItemDto>>() {});
          });
    } catch (DomainException e) {
      throw new SyntaxErrorException(); // never happen
    }
  }

  /**
   * ユーザーが所持しているスタンプ一覧をリストのコードを指定して取得する
   * Deprecated. listStickerItemsByCodes(String uid, StickerClientContext clientContext, List<String> stickerItemCodes)を使用する。
   * 
   * @param uid ユーザーID
   * @param clientContext クライアント情報
   * @param stickerItemCodes スタンプアイテムのコードのリスト
   * @throws AsyncException
   */
  @Deprecated
  public List<StickerItemDto> listStickerItemsByCodesSync(String uid, StickerClientContext clientContext, List<String> stickerItemCodes)
      throws AsyncException {
    // This is the blocking form of the code lookup. It sends the codes under the key
    // stickerItemCodes and wraps DomainException in the same way as the other blocking methods.
    try {
      return rpcRestClient
          .execute(builder -> {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("clientContext", clientContext.toMap());
            entry.put("uid", uid);
            entry.put("stickerItemCodes", stickerItemCodes);

            return builder.withPath("/stickerService/listStickerItems")
                .withHttpPost()
                .withJsonBody(entry)
                .build(new TypeReference<List<StickerItemDto>>() {});
          });
    } catch (DomainException e) {
      throw new SyntaxErrorException(); // never happen
    }
  }
  
  /**
   * This is the non-blocking counterpart of the method above. There is no try/catch, because
   * executeWithFuture declares no checked exception, so errors surface through the returned
   * IFuture instead of being thrown here.
   */
  public IFuture<List<StickerItemDto>> listStickerItemsByCodes(String uid, StickerClientContext clientContext, List<String> stickerItemCodes) {
          
    return rpcRestClient
        .executeWithFuture(builder -> {
          HashMap<String, Object> entry = new HashMap<String, Object>();
          entry.put("clientContext", clientContext.toMap());
          entry.put("uid", uid);
          entry.put("stickerItemCodes", stickerItemCodes);

          return builder.withPath("/stickerService/listStickerItemsByCodes")
              .withHttpPost()
              .withJsonBody(entry)
              .build(new TypeReference<List<StickerItemDto>>() {});
        });
  }
  
  /**
   * スタンプアイテム1件をスタンプコードで取得する。
   * @param uid ユーザーID
   * @param clientContext クライアント情報
   * @param stickerCode スタンプコード
   */
  public IFuture<StickerItemDto> findStickerItemByStickerCode(String uid, StickerClientContext clientContext, String stickerCode) {
    
    // The lookup returns a single StickerItemDto wrapped in an IFuture rather than a list.
    return rpcRestClient
        .executeWithFuture(builder -> {
          HashMap<String, Object> entry = new HashMap<String, Object>();
          entry.put("clientContext", clientContext.toMap());
          entry.put("uid", uid);
          entry.put("stickerCode", stickerCode);

          return builder.withPath("/stickerService/findStickerItemByStickerCode")
              .withHttpPost()
              .withJsonBody(entry)
              .build(StickerItemDto.class);
        });
  }

  /**
   * ユーザーが所持しているスタンプ一覧をリストのIDを指定して取得する
   * @param uid ユーザーID
   * @param clientContext クライアント情報
   * @param productIds 取得したい商品IDのリスト
   * @throws AsyncException
   */
  public List<StickerItemDto> listStickerItemsByProductIds(String uid, StickerClientContext clientContext, List<String> productIds)
      throws AsyncException {
    try {
      return rpcRestClient
          .execute(builder -> {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("clientContext", clientContext.toMap());
            entry.put("uid", uid);
            // The list is put into the map as the same reference, so changes made to it before the
            // body is serialized would be sent.
            entry.put("productIds", productIds);

            return builder.withPath("/stickerService/listStickerItemsByProductIds")
                .withHttpPost()
                .withJsonBody(entry)
                .build(new TypeReference<List<StickerItemDto>>() {});
          });
    } catch (DomainException e) {
      throw new SyntaxErrorException(); // never happen
    }
  }  
  
  /**
   * ユーザーが所持しているスタンプパッケージ情報をリストのコードを指定して取得する
   * @param uid ユーザーID
   * @param clientContext クライアント情報
   * @param packageCodes 商品のコードのリスト
   * @throws AsyncException
   */
  public List<StickerPackageDto> listStickerPackagesSync(String uid, StickerClientContext clientContext, List<String> packageCodes)
      throws AsyncException {
    // This is the blocking twin of listStickerPackages. Both post the same body to the same path;
    // this one waits for the result and maps DomainException to SyntaxErrorException.
    try {
      return rpcRestClient
          .execute(builder -> {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            entry.put("clientContext", clientContext.toMap());
            entry.put("uid", uid);
            entry.put("packageCodes", packageCodes);

            return builder.withPath("/stickerService/listStickerPackages")
                .withHttpPost()
                .withJsonBody(entry)
                .build(new TypeReference<List<StickerPackageDto>>() {});
          });
    } catch (DomainException e) {
      throw new SyntaxErrorException(); // never happen
    }
  }
  
  /**
   * This builds the same request as listStickerPackagesSync but returns at once with an IFuture
   * and does no exception mapping.
   */
  public IFuture<List<StickerPackageDto>> listStickerPackages(String uid, StickerClientContext clientContext, List<String> packageCodes) {
        
    return rpcRestClient
        .executeWithFuture(builder -> {
          HashMap<String, Object> entry = new HashMap<String, Object>();
          entry.put("clientContext", clientContext.toMap());
          entry.put("uid", uid);
          entry.put("packageCodes", packageCodes);

          return builder.withPath("/stickerService/listStickerPackages")
              .withHttpPost()
              .withJsonBody(entry)
              .build(new TypeReference<List<StickerPackageDto>>() {});
        });
  }

  /**
   * スタンプリストを端末上のスタンプとして追加する。
   * 
   * @param packageCodes 商品のコードのリスト
   */
  public IFuture<Void> addStickersOnDevice(List<String> packageCodes) {
    // This is the only request here with no JSON body, client context or uid. The codes are
    // attached with withAddParam, and Void.class means no response payload is mapped.
    return rpcRestClient
        .executeWithFuture(builder -> {
          return builder.withPath("/stickerService/addStickersOnDevice")
            .withHttpPost()
            .withAddParam("packageCodes", packageCodes)
            .build(Void.class);
        });
  }
  

}
