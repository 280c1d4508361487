/*
 * Keeps the app's sticker catalogue: a root (categories, per-category lists of sendable package
 * codes, a revision) held in rootDto, and a cache of locally stored packages keyed by package
 * code. loadStickerConfig fills both from StickerDao, and updateStickerRoot, saveNewPackage and
 * the server lookups refresh them from StickerService. Most other methods answer lookups against
 * these two structures or turn a sticker's frame and thumbnail key paths into files under external
 * storage and then into bitmaps. Downloads go through FileTransferManager or StickerImageClient,
 * with listeners that count finished files before they broadcast, notify or clear the
 * downloadingPackages entry. loadStickerConfig must run before anything that reads rootDto,
 * because most lookups dereference it without a null check; isReady tells whether a root is
 * loaded.
 */
package com.obtazo.curry.sticker.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.BuildConfig;
import com.obtazo.curry.Constants;
import com.obtazo.curry.android.BroadcastManager;
import com.obtazo.curry.android.NotifyManager;
import com.obtazo.curry.android.service.ExtraFileType;
import com.obtazo.curry.android.service.FileTransferManager;
import com.obtazo.curry.client.AsyncException;
import com.obtazo.curry.client.service.StickerService;
import com.obtazo.curry.db.StickerDao;
import com.obtazo.curry.forum.model.article.StickerReply;
import com.obtazo.curry.json.SimpleJsonMapper;
import com.obtazo.curry.model.StickerCanNotVisibleException;
import com.obtazo.curry.model.StickerNotFoundException;
import com.obtazo.curry.model.sticker.StickerCategoryDto;
import com.obtazo.curry.model.sticker.StickerClientContext;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.model.sticker.StickerRootDto;
import com.obtazo.curry.model.sticker.StickerShopDto;
import com.obtazo.curry.regist.CountryNameRegionCodeUtils;
import com.obtazo.curry.storage.CurryFileService;
import com.obtazo.curry.storage.DeviceExternalStorage;
import com.obtazo.curry.storage.aws.DataTransferProgressListener;
import com.obtazo.curry.util.Files;
import com.obtazo.curry.util.GifDecoder;
import com.obtazo.curry.util.ImageUtils;
import com.obtazo.curry.util.Logger;
import com.obtazo.curry.util.Optional;
import com.obtazo.curry.util.Pref;
import com.obtazo.future.Completer;
import com.obtazo.future.Futures;
import com.obtazo.future.IFuture;
import com.obtazo.util.ClientPlatform;
import com.obtazo.volley.VolleyEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class StickerManager {
  
  /**
   * Debug switch read by findVisibleSticker and loadVisibleStickerFromServer; it takes effect only
   * when BuildConfig.SIGNED_AS_RELEASE is false.
   */
  public static boolean testStickerNotFoundAndNotVisible = false;
  private static final Logger logger = Logger.getInstance(StickerManager.class);
  
  /**
   * When greater than zero and the build is not release-signed, getStickerContext sends this value
   * with every request through setRevisionForDev.
   */
  public static int devRevision = 0;

  /**
   * Strips the last underscore and everything after it, so "abc_pack_01" gives "abc_pack". The
   * code must contain an underscore, because lastIndexOf returns -1 otherwise and substring(0, -1)
   * throws StringIndexOutOfBoundsException.
   */
  public static String getPackageCode(String stickerCode) {
    return stickerCode.substring(0, stickerCode.lastIndexOf("_"));
  }

  /**
   * Returns defaultValue unchanged when price is blank. Otherwise the price is parsed with the
   * locale's number format and re-formatted as currency, so "1.5" with "USD" in Locale.US becomes
   * "$1.50". If parsing fails, the raw price string is returned instead of the default.
   */
  public static String getPriceString(String priceCurrency, String price,
      String defaultValue, Locale locale) {
    if (!StringUtils.isBlank(price)) {
      NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
      NumberFormat format = NumberFormat.getInstance(locale);
      Currency currency = Currency.getInstance(priceCurrency);
      currencyFormat.setCurrency(currency);
      try {
        defaultValue = currencyFormat.format(format.parse(price).doubleValue());
      } catch (ParseException e) {
        defaultValue = price;
      }
    }
    return defaultValue;
  }

  /**
   * Sets the currency of the locale's country and reports success. It returns false without
   * touching the context when the locale has no country or Currency.getInstance rejects it with
   * IllegalArgumentException, which lets getStickerContext try a fallback country.
   */
  private static boolean setClientContextCurrency(StickerClientContext clientContext, Locale locale) {
    boolean isCurrencySet = false;
    if (!StringUtils.isBlank(locale.getCountry())) {
      try {
        Currency currency = Currency.getInstance(locale);
        clientContext.setCurrency(currency.getCurrencyCode());
        isCurrencySet = true;
      } catch (IllegalArgumentException ex) {
      }
    }
    return isCurrencySet;
  }
  
  /**
   * Null until loadStickerConfig stores a root. It is replaced whole, never mutated, so a reader
   * on another thread sees either the old root or the new one.
   */
  private final AtomicReference<StickerRootDto> rootDto = new AtomicReference<StickerRootDto>();
  /**
   * Packages known on this device, keyed by package code. loadStickerConfig rebuilds it, and
   * saveNewPackage adds to it or replaces an entry.
   */
  private final ConcurrentHashMap<String, StickerPackageDto> stickerPackages =
      new ConcurrentHashMap<String, StickerPackageDto>();
  /**
   * Used as a concurrent set of package codes; the Boolean value is always true. An entry exists
   * from setStickerPackageDownloadingBegin until setStickerPackageDownloadingEnd.
   */
  private final ConcurrentHashMap<String, Boolean> downloadingPackages =
      new ConcurrentHashMap<String, Boolean>();
  
  /**
   * The image client is built from the context as passed in, while the stored context is the
   * application context, so holding it does not keep an activity alive.
   */
  public StickerManager(Context context, Pref pref, StickerService stickerService, StickerDao stickerDao, CurryFileService curryFileService, final FileTransferManager fileTransferManager, BroadcastManager broadcastManager, NotifyManager notifyManager, VolleyEnv volleyEnv) {
    stickerImageClient = new StickerImageClient(context, fileTransferManager, curryFileService, volleyEnv);
    this.context = context.getApplicationContext();
    this.pref = pref;
    this.stickerService = stickerService;
    this.stickerDao = stickerDao;
    this.curryFileService = curryFileService;
    this.fileTransferManager = fileTransferManager;
    this.broadcastManager = broadcastManager;
    this.notifyManager = notifyManager;
  }
  
  private final Context context;
  private final Pref pref;
  private final StickerService stickerService;
  private final StickerDao stickerDao;
  private final CurryFileService curryFileService;
  private final FileTransferManager fileTransferManager;
  private final BroadcastManager broadcastManager;
  private final NotifyManager notifyManager;
  private final StickerImageClient stickerImageClient;

  /**
   * Drops every package that shares a sticker code with an earlier package, or repeats a code
   * within itself, because findLocalStickerPackageByStickerCode could not tell such packages
   * apart. For example, if A holds a_1 and a_2 and B holds a_2, both A and B are removed. Their
   * storage folders and database rows are deleted, and the remaining packages are returned in
   * input order.
   */
  private List<StickerPackageDto> deleteWrongPackages(List<StickerPackageDto> packages) {
    Map<String, StickerPackageDto> stickerCodeToPackage = new HashMap<String, StickerPackageDto>();
    Set<StickerPackageDto> toRemove = new HashSet<StickerPackageDto>();

    for (StickerPackageDto pkg : packages) {
      for (StickerDto sticker : pkg.getStickers()) {
        StickerPackageDto old = stickerCodeToPackage.get(sticker.getCode());
        // At the first clash both packages are marked and scanning of this package stops, so its
        // later codes never enter the map.
        if (old != null) {
          toRemove.add(pkg);
          toRemove.add(old);
          break;
        }

        stickerCodeToPackage.put(sticker.getCode(), pkg);
      }
    }

    for (StickerPackageDto pkg : toRemove) {
      logger.debug("deleteWrongPackages:" + pkg.getCode());
      File packageFolder = DeviceExternalStorage.getInstance().getFile(
          ExtraFileType.STICKER.getLocalPreserveFolder() + File.separator + pkg.getCode());
      FileUtils.deleteQuietly(packageFolder);
    }
    stickerDao.deletePackages(new ArrayList<StickerPackageDto>(toRemove));
    
    List<StickerPackageDto> returnPackages = new ArrayList<StickerPackageDto>();
    for(StickerPackageDto pkg : packages) {
      if(toRemove.contains(pkg)) {
        continue;
      }
      returnPackages.add(pkg);
    }
    return returnPackages;
  }

  /**
   * Starts downloads for a category's normal and pressed icons. The two downloads share one
   * listener that does no counting, so a broadcast with the category code goes out each time
   * either icon completes.
   */
  public void downloadCategoryIcons(final StickerCategoryDto categoryDto) {
    logger.debug("downloadCategoryIcon: " + categoryDto.getCode());

    FileTransferManager.FileTransferListener transferListener = new FileTransferManager.DefaultFileTransferListener() {
      @Override
      public void onComplete() {
        broadcastManager
            .broadcastExtraFileDownloadComplete(ExtraFileType.STICKER_CATEGORY_ICON, (categoryDto.getCode()));
      }
    };
    
    String iconKeyPath = categoryDto.resolveIconPath(getImagePathEndDecoration());
    String iconPressedKeyPath = categoryDto.resolvePressedIconPath(getImagePathEndDecoration());
    
    fileTransferManager.downloadExtraFile(ExtraFileType.STICKER_CATEGORY_ICON,
        iconKeyPath, curryFileService.getExternalKeyPathFile(iconKeyPath),
        transferListener);
    
    fileTransferManager.downloadExtraFile(ExtraFileType.STICKER_CATEGORY_ICON,
        iconPressedKeyPath, curryFileService.getExternalKeyPathFile(iconPressedKeyPath),
        transferListener);
  }

  /**
   * Broadcasts a STICKER download-complete only after onComplete has been called once per frame.
   * Frames that already exist on disk count at once, through the private overload.
   */
  public void downloadSticker(final StickerDto stickerDto) {
    FileTransferManager.FileTransferListener transferListener =
        new FileTransferManager.DefaultFileTransferListener() {
          int count = 0;

          @Override
          public void onComplete() {
            count++;
            if (count == stickerDto.getFrames().size()) {
              broadcastManager.broadcastExtraFileDownloadComplete(
                  ExtraFileType.STICKER, stickerDto.getCode());
            }
          }
        };

    downloadSticker(stickerDto, transferListener);
  }
  
  public String resolveStickerThumbnailUrl(StickerPackageDto stickerPackageDto, StickerDto stickerDto) {
    return stickerImageClient.resolveStickerThumbnailUrl(stickerPackageDto.getCode(), stickerDto);
  }
  
  public List<String> resolveStickerImagePublicUrls(StickerPackageDto packageDto, StickerDto stickerDto) {
    return stickerImageClient.resolveImagePublicUrls(packageDto.getCode(), stickerDto);
  }

  /**
   * Returns how many frame downloads were actually started. Frames whose file already exists call
   * onComplete synchronously, so a counting listener still reaches its total. If the sticker's
   * package is not in the local cache, nothing is called and 0 is returned.
   */
  private int downloadSticker(final StickerDto stickerDto, FileTransferManager.FileTransferListener transferListener) {
    int needToDownloadCount = 0;
    final StickerPackageDto packageDto = findLocalStickerPackageByStickerCode(stickerDto.getCode());
    if (packageDto != null) {
      List<String> keyPaths = stickerDto.resolvePaths(packageDto.getCode(), getImagePathEndDecoration());
      for (int i = 0; i < keyPaths.size(); i++) {
        String keyPath = keyPaths.get(i);
        File keyPathFile = curryFileService.getExternalKeyPathFile(keyPath);
        if (Files.exists(keyPathFile)) {
          transferListener.onComplete();
        } else {
          stickerImageClient.cdnDownload(packageDto.getCode(), stickerDto, i, transferListener);
          needToDownloadCount++;
        }
      }
    }
    return needToDownloadCount;
  }

  /**
   * The download is filed under STICKER_ITEM_THUMBNAIL, but the completion broadcast uses
   * STICKER_CATEGORY_THUMBNAIL with the category code.
   */
  public void downloadStickerCategoryThumbnail(final StickerCategoryDto categoryDto) {
    String keyPath = categoryDto.getThumbnailPath();
    fileTransferManager.downloadExtraFile(
        ExtraFileType.STICKER_ITEM_THUMBNAIL, keyPath, curryFileService.getExternalKeyPathFile(keyPath),
        new FileTransferManager.DefaultFileTransferListener() {
          @Override
          public void onComplete() {
            broadcastManager.broadcastExtraFileDownloadComplete(
                ExtraFileType.STICKER_CATEGORY_THUMBNAIL, categoryDto.getCode());
          }
        });
  }
  
  /**
   * itemCode is passed separately and is the key of the broadcast, so receivers match on it rather
   * than on anything inside the DTO.
   */
  public void downloadStickerItemThumbnail(final StickerItemDto stickerItemDto, final String itemCode) {
    String keyPath = stickerItemDto.getThumbnailPath();
    fileTransferManager.downloadExtraFile(
        ExtraFileType.STICKER_ITEM_THUMBNAIL, keyPath, curryFileService.getExternalKeyPathFile(keyPath),
        new FileTransferManager.DefaultFileTransferListener() {
          @Override
          public void onComplete() {
            broadcastManager.broadcastExtraFileDownloadComplete(
                ExtraFileType.STICKER_ITEM_THUMBNAIL, itemCode);
          }
        });
  }

  /**
   * One listener tracks every file of the package. total counts each frame plus one thumbnail per
   * sticker, so three stickers of two frames each give 9. A finish or a failure advances count,
   * and complete runs when count reaches total.
   */
  public void downloadStickerPackage(final StickerPackageDto packageDto, final String thumbnailPath) {
    logger.debug("downloadStickerPackage: " + packageDto.getCode());
    // Must run before the loop below. Files already on disk call onComplete synchronously, and if
    // every file exists, complete() (and setStickerPackageDownloadingEnd) runs inside the loop;
    // marking the package afterwards would leave it stuck as downloading.
    setStickerPackageDownloadingBegin(packageDto.getCode());

    // plus one for the sticker thumbnail
    int totalFiles = 0;
    for (StickerDto stickerDto : packageDto.getStickers())
      totalFiles += stickerDto.getFrames().size() + 1;
    final int total = totalFiles;

    FileTransferManager.FileTransferListener transferListener = new FileTransferManager.DefaultFileTransferListener() {

      private int count = 0;
      private int failedCount = 0;
      
      // Clears the downloading mark and broadcasts in every case. It reports failure to the user
      // only when every file failed; a partial failure is still reported as complete.
      private void complete() {
        setStickerPackageDownloadingEnd(packageDto.getCode());
        broadcastManager.broadcastExtraFileDownloadComplete(
            ExtraFileType.STICKER_PACKAGE, packageDto.getCode());
        if(failedCount == total) {
          notifyManager.notifyDownloadStickerFailed(packageDto);
        } else {
          notifyManager.notifyDownloadStickerComplete();
        }
      }
      
      @Override
      public void onComplete() {
        ++count;
        if (count == total) {
          complete();
        } else {
          // Progress is shown only for successes, while failures advance count silently.
          notifyManager.notifyDownloadStickerProgress(packageDto, total, count, thumbnailPath);
        }
      }
      
      @Override
      public void onFailed(DataTransferProgressListener.ErrorCode errorCode) {
        ++count;
        ++failedCount;
        if (count == total) {
          complete();
        }
      }
    };

    int needToDownloadCount = 0;
    for (StickerDto stickerDto : packageDto.getStickers()) {
      needToDownloadCount += downloadSticker(stickerDto, transferListener);
      needToDownloadCount += downloadStickerThumbnail(stickerDto, transferListener);
    }
    // The start notification and add broadcast are skipped when everything was already on disk,
    // since complete() has then already run.
    if (needToDownloadCount > 0) {
      notifyManager.notifyDownloadStickerStart(packageDto, total, 0, thumbnailPath);
      broadcastManager.broadcastExtraFileDownloadAdd(ExtraFileType.STICKER_PACKAGE, packageDto.getCode());
    }
  }

  /**
   * Broadcasts under the sticker code once the thumbnail exists, whether it was just downloaded or
   * already on disk.
   */
  public void downloadStickerThumbnail(final StickerDto stickerDto) {
    downloadStickerThumbnail(stickerDto, new FileTransferManager.DefaultFileTransferListener() {
      @Override
      public void onComplete() {
        broadcastManager.broadcastExtraFileDownloadComplete(
            ExtraFileType.STICKER_THUMBNAIL, stickerDto.getCode());
      }
    });
  }

  /**
   * Returns 1 if a download was started and 0 if the file already existed, for the caller's count.
   * The sticker's package must be in the local cache, since its code is read without a null check.
   */
  private int downloadStickerThumbnail(final StickerDto stickerDto, FileTransferManager.FileTransferListener transferListener) {
    int needToDownloadCount = 0;
    StickerPackageDto packageDto = findLocalStickerPackageByStickerCode(stickerDto.getCode());
    String keyPath = stickerDto.resolveThumbnailPath(packageDto.getCode(), getImagePathEndDecoration());
    File keyPathFile = curryFileService.getExternalKeyPathFile(keyPath);
    if (Files.exists(keyPathFile)) {
      transferListener.onComplete();
    } else {
      fileTransferManager.downloadExtraFile(ExtraFileType.STICKER_THUMBNAIL, keyPath, keyPathFile, transferListener);
      needToDownloadCount++;
    }
    return needToDownloadCount;
  }

  public StickerPackageDto findLocalStickerPackage(String stickerPackageCode) {
    return stickerPackages.get(stickerPackageCode);
  }

  /**
   * Linear scan over every cached package and sticker. The first match wins, which is why
   * deleteWrongPackages removes packages with shared codes.
   */
  public StickerPackageDto findLocalStickerPackageByStickerCode(String stickerCode) {
    for (StickerPackageDto dto : stickerPackages.values()) {
      for(StickerDto item : dto.getStickers()) {
        if(item.getCode().equals(stickerCode)) {
          return dto;
        }
      }
    }
    return null;
  }
  
  /**
   * Sent stickers are checked against the root's canSend rule and received ones against
   * canVisible, because && binds tighter than ||. A code found locally but not allowed returns
   * true with a null sticker, and a code found nowhere returns false with a null sticker.
   */
  public VisibleSticker findVisibleSticker (String stickerCode, boolean isSentByMe) {
    // In non-release builds with the debug flag on, codes with these two prefixes skip the lookup
    // and force the found-but-hidden and the not-found results.
    if(testStickerNotFoundAndNotVisible && !BuildConfig.SIGNED_AS_RELEASE) {
      if(stickerCode.startsWith("chichi")) {
        return new VisibleSticker(true, null);
      } else if(stickerCode.startsWith("casper")) {
        return new VisibleSticker(false, null);
      }
    }
    
    for (StickerPackageDto dto : stickerPackages.values()) {
      for (StickerDto stickerDto : dto.getStickers()) {
        if (stickerDto.getCode().equals(stickerCode)) {
          VisibleSticker visibleSticker;
          if(isSentByMe && rootDto.get().canSend(dto.getCode())
              || !isSentByMe && rootDto.get().canVisible(dto.getCode())) {
            visibleSticker = new VisibleSticker(true, stickerDto);
          } else {
            visibleSticker = new VisibleSticker(true, null);
          }
          return visibleSticker;
        }
      }
    }
    return new VisibleSticker(false, null);
  }

  /**
   * Returns null when no category in the current root has this code; rootDto must already be
   * loaded.
   */
  public StickerCategoryDto getCategory(String categoryCode) {
    for (StickerCategoryDto dto : rootDto.get().getCategories()) {
      if(dto.getCode().equals(categoryCode)) {
        return dto;
      }
    }
    return null;
  }

  /**
   * Codes whose package has since left the cache are skipped, so the list can be shorter than
   * getNumberOfDownloadingStickers.
   */
  public List<String> getDownloadingStickerTitles() {
    List<String> titles = new ArrayList<String>();
    for(String code : downloadingPackages.keySet()) {
      StickerPackageDto packageDto = findLocalStickerPackage(code);
      if(packageDto != null) {
        titles.add(packageDto.getTitle());
      }
    }
    return titles;
  }
  
  /**
   * Counts packages currently marked as downloading, not individual stickers.
   */
  public int getNumberOfDownloadingStickers() {
    return downloadingPackages.size();
  }
  
  /**
   * Picks the first package code in the category's canSends list that is also in the local cache.
   * The root's order decides, so with canSends ["p2", "p1"] and both cached, p2 is returned. It is
   * absent when the category has no list or none of its packages is cached.
   */
  public Optional<StickerPackageDto> getRepresentativePackage(String categoryCode) {
    List<String> packageCodes = rootDto.get().getCanSends().get(categoryCode);
    if(packageCodes == null) {
      return Optional.absent();
    }
    
    List<String> codes = new ArrayList<String>(packageCodes);
    codes.retainAll(stickerPackages.keySet());
    if(codes.size() <= 0) {
      return Optional.absent();
    }
    
    StickerPackageDto packageDto = findLocalStickerPackage(codes.get(0));
    return Optional.of(packageDto);
  }

  public long getRootLastUpdatedTime() {
    return stickerDao.getRootLastUpdatedTime();
  }

  /**
   * Removes repeats from the saved preference and keeps the first occurrence, so ["a", "b", "a"]
   * becomes ["a", "b"].
   */
  private List<String> getSelectedStickerCategories() {
    List<String> saved = pref.getSelectedStickerCategories();
    Set<String> result = new LinkedHashSet<String>();
    for(String item : saved) {
      result.add(item);
    }
    return new ArrayList<String>(result);
  }
  
  /**
   * Downloads every picture URL and completes with the bytes in arrival order, not URL order, once
   * there is one result per URL. The first error completes the future with that error, and the
   * isComplete checks make later results and errors no-ops.
   */
  public IFuture<List<byte[]>> getStickerBytesFromReply(StickerReply stickerReply) {
    final List<byte[]> stickers = new ArrayList<byte[]>();
    final Completer<List<byte[]>> completer = Futures.<List<byte[]>>createCompleter();
    for (String pictureUrl : stickerReply.getPictureUrls()) {
      stickerImageClient.downloadAsBytes(pictureUrl)
          .consume(sticker -> {
            stickers.add(sticker);
            if (stickers.size() == stickerReply.getPictureUrls().size() && !completer.isComplete()) {
              completer.complete(stickers);
            }
          })
          .consumeError(Exception.class, e -> {
            if (!completer.isComplete()) {
              completer.completeError(e);
            }
          });
    }
    return completer.getFuture();
  }

  public IFuture<List<File>> getStickerBitmapsFromReply(StickerReply stickerReply) {
    List<String> pictureUrls = stickerReply.getPictureUrls();
    return getStickerBitmapsFromPublicUrls(pictureUrls);
  }

  /**
   * Same completion rule as getStickerBytesFromReply: results in arrival order once the count
   * matches the URL list, and a failure on the first error.
   */
  protected IFuture<List<File>> getStickerBitmapsFromPublicUrls(List<String> pictureUrls) {
    final List<File> stickers = new ArrayList<File>();
    final Completer<List<File>> completer = Futures.<List<File>>createCompleter();
    for (String pictureUrl : pictureUrls) {
      stickerImageClient.downloadAsFile(pictureUrl)
          .consume(sticker -> {
            stickers.add(sticker);
            if (stickers.size() == pictureUrls.size() && !completer.isComplete()) {
              completer.complete(stickers);
            }
          })
          .consumeError(Exception.class, e -> {
            if (!completer.isComplete()) {
              completer.completeError(e);
            }
          });
    }
    return completer.getFuture();
  }

  /**
   * Works from public URLs, so shop previews load even when the package is not cached locally.
   */
  public IFuture<List<File>> getStickerBitmapsForShop(StickerPackageDto packageDto, StickerDto stickerDto) {
    List<String> publicUrls = stickerImageClient.resolveImagePublicUrls(packageDto.getCode(), stickerDto);
    return getStickerBitmapsFromPublicUrls(publicUrls);
  }
  
  /**
   * All or nothing: an unknown package or any missing frame file gives an empty list rather than a
   * partial one.
   */
  public List<File> getStickerDownloadedFiles(StickerDto stickerDto) {
    StickerPackageDto packageDto = findLocalStickerPackageByStickerCode(stickerDto.getCode());
    if (packageDto != null) {
      List<String> keyPaths = stickerDto.resolvePaths(packageDto.getCode(), getImagePathEndDecoration());
      List<File> stickerFiles = new ArrayList<File>();
      for (String keyPath : keyPaths) {
        File keyPathFile = curryFileService.getExternalKeyPathFile(keyPath);
        if (!Files.exists(keyPathFile)) {
          return Collections.emptyList();
        } else {
          stickerFiles.add(keyPathFile);
        }
      }
      return stickerFiles;
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * frame indexes the sticker's resolved key paths and must be in range, or List.get throws
   * IndexOutOfBoundsException. It is absent when the package is not cached or the frame file does
   * not exist.
   */
  public Optional<File> findStickerFile(StickerDto stickerDto, int frame) {
    StickerPackageDto packageDto = findLocalStickerPackageByStickerCode(stickerDto.getCode());
    if(packageDto == null) {
      return Optional.absent();
    }
    
    List<String> keyPaths = stickerDto.resolvePaths(packageDto.getCode(), getImagePathEndDecoration());
    String keyPath = keyPaths.get(frame);
    File keyPathFile = curryFileService.getExternalKeyPathFile(keyPath);
    if (!Files.exists(keyPathFile)) {
      return Optional.absent();
    }
    return Optional.of(keyPathFile);
  }
  
  /**
   * All or nothing, like getStickerDownloadedFiles: a missing file or a failed decode of any frame
   * empties the whole result.
   */
  public List<Bitmap> getStickerBitmaps(StickerDto stickerDto, float screenDensity) {
    StickerPackageDto packageDto = findLocalStickerPackageByStickerCode(stickerDto.getCode());
    if (packageDto != null) {
      List<String> keyPaths = stickerDto.resolvePaths(packageDto.getCode(), getImagePathEndDecoration());
      List<Bitmap> stickerBitmaps = new ArrayList<Bitmap>();
      for (String keyPath : keyPaths) {
        File keyPathFile = curryFileService.getExternalKeyPathFile(keyPath);
        if (!Files.exists(keyPathFile)) {
          return Collections.emptyList();
        } else {
          Optional<Bitmap> stickerBitmap;
          // GIF packages take the decoder's bitmap at its own size. Other packages are scaled to
          // the sticker's size in dp times screenDensity, rounded by adding 0.5 before truncating,
          // so a width of 75 at density 1.5 gives 112.5 + 0.5, which becomes 113.
          if (packageDto.isGif()) {
            GifDecoder gd = new GifDecoder();
            try {
              gd.read(new FileInputStream(keyPathFile.getAbsolutePath()));
            } catch (FileNotFoundException e) {
              // the decoder then has no bitmap, which yields an empty result below
            }

            stickerBitmap = Optional.fromNullable(gd.getBitmap());
          } else {
            stickerBitmap = ImageUtils.decodeAndScaleDownToBitmap(keyPathFile.getAbsolutePath(), 0,
                (int) (stickerDto.getWidth() * screenDensity + 0.5), (int) (stickerDto.getHeight() * screenDensity + 0.5));
          }

          if (!stickerBitmap.isPresent()) {
            return Collections.emptyList();
          } else {
            stickerBitmaps.add(stickerBitmap.get());
          }
        }
      }
      return stickerBitmaps;
    } else {
      return Collections.emptyList();
    }
  }
  
  /**
   * The same suffix is used for every key path here and for filtering bundled assets in
   * writeImageFilesFromAssetsToFileSystem, so files written by one match paths resolved by the
   * other.
   */
  public String getImagePathEndDecoration() {
    return stickerImageClient.getImagePathEndDecoration();
  }
  
  /**
   * Builds the context sent with every service call. The currency comes from the default locale
   * first and, only if that fails, from the network country. The operator string is split into its
   * three-digit mobile country code and the rest as network code, and the dev revision is added
   * only in non-release builds.
   */
  public StickerClientContext getStickerContext(Context context) {
    StickerClientContext clientContext = new StickerClientContext(3, getImagePathEndDecoration());
    clientContext.setClientVersion(Constants.CURRENT_VERSION);
    clientContext.setPlatform(ClientPlatform.ANDROID);

    clientContext.setLocale(Locale.getDefault().toString());
    boolean isCurrencySet = setClientContextCurrency(clientContext, Locale.getDefault());
    TelephonyManager telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    if (telMgr != null) {
      String country = telMgr.getNetworkCountryIso();
      if (!StringUtils.isBlank(country)) {
        // The country is uppercased with Locale.US so the device language cannot change the
        // letters, as Turkish casing would for "i".
        country = country.toUpperCase(Locale.US);
        clientContext.setCountryCodeISO3166(country);
        clientContext.setInternationalCallingCode(CountryNameRegionCodeUtils.getInstance()
            .getData(country).get("countryCode"));
        if (!isCurrencySet) {
          setClientContextCurrency(clientContext, new Locale("", country));
        }
      }
      String networkOperator = telMgr.getNetworkOperator();
      if (networkOperator.length() > 3) {
        clientContext.setMobileCountryCode(networkOperator.substring(0, 3));
        clientContext.setMobileNetworkCode(networkOperator.substring(3));
      }
    }
    String ip = pref.getMyIP();
    if (!StringUtils.isBlank(ip)) {
      clientContext.setIPAddress(ip);
    }
    
    if(!BuildConfig.SIGNED_AS_RELEASE && StickerManager.devRevision > 0) {
      clientContext.setRevisionForDev(StickerManager.devRevision);
    }
    
    return clientContext;
  }
  
  /**
   * Returns only the samples that are on disk and decode now. Each missing or undecodable sample
   * starts a download whose broadcast carries the item code and key path, so the caller can ask
   * again after that broadcast.
   */
  public List<Bitmap> getStickerItemSampleBitmaps(final StickerItemDto stickerItemDto, int widthPx) {
    List<String> keyPaths = stickerItemDto.getSampleImagePaths();

    List<Bitmap> sampleBitmaps = new ArrayList<Bitmap>();
    for(final String keyPath : keyPaths) {
      File keyPathFile = curryFileService.getExternalKeyPathFile(keyPath);
      if (Files.exists(keyPathFile)) {
        logger.debug("getStickerItemSampleBitmaps:" + keyPath);
        Optional<Bitmap> sticketItemSampleBitmap = ImageUtils.decodeAndScaleDownToBitmap565(keyPathFile.getAbsolutePath(), 0, widthPx, -1);
        if(sticketItemSampleBitmap.isPresent()) {
          sampleBitmaps.add(sticketItemSampleBitmap.get());
          continue;
        }
      }
      // missing or undecodable sample: fetch it again
      fileTransferManager.downloadExtraFile(
          ExtraFileType.STICKER_ITEM_SAMPLE, 
          keyPath, 
          curryFileService.getExternalKeyPathFile(keyPath),
          new FileTransferManager.DefaultFileTransferListener() {
            @Override
            public void onComplete() {
              broadcastManager.broadcastExtraFileDownloadComplete(
                  ExtraFileType.STICKER_ITEM_SAMPLE, stickerItemDto.getCode(), keyPath);
            }
          });
    }
    return sampleBitmaps;
  }
  
  /**
   * Maps frame key paths to files without checking that they exist; isStickerPackageDownloaded
   * does that check.
   */
  private List<File> getStickerKeyPathFiles(StickerPackageDto packageDto, StickerDto stickerDto) {
    List<File> stickerFiles = new ArrayList<File>();
    for(String keyPath : stickerDto.resolvePaths(packageDto.getCode(), getImagePathEndDecoration())) {
      stickerFiles.add(curryFileService.getExternalKeyPathFile(keyPath));
    }
    return stickerFiles;
  }

  /**
   * Maps an empty server result to null instead of failing the future.
   */
  public IFuture<StickerPackageDto> findStickerPackageFromServer(Context context, String uid, String packageCode) {
    return stickerService.listStickerPackages(uid, getStickerContext(context), Collections.singletonList(packageCode))
        .map(source -> source.isEmpty() ? null : source.get(0));
  }
  
  /**
   * Blocking. If the root does not list the package as sendable, the root is first refreshed from
   * the server. A package missing locally is then fetched; exactly one result is saved to the
   * database and cache, and any other count gives null.
   */
  public StickerPackageDto findOrLoadStickerPackage(Context context, String uid, String packageCode) throws AsyncException {
    logger.debug("getStickerPackageFromServer:" + packageCode);
    
    if(!rootDto.get().canSend(packageCode)) {
      logger.warn("downloadStickerPackage: canSend(" + packageCode + ") not found");
      updateStickerRoot(context);
    }

    StickerPackageDto packageDto = findLocalStickerPackage(packageCode);
    if(packageDto == null) {
      List<StickerPackageDto> packages = stickerService.listStickerPackagesSync(
          uid, getStickerContext(context), Arrays.asList(packageCode));
      if (packages.size() != 1) {
        logger.warn("downloadStickerPackage: listStickerPackages(" + packageCode + ") not found");
        packageDto = null;
      } else {
        packageDto = packages.get(0);
        saveNewPackage(packageDto, uid);
      }
    }
    
    return packageDto;
  }
  
  /**
   * Returns null when no root is loaded. When the shop's revision differs from the loaded root's,
   * the root is refreshed synchronously before the shop is returned, so later lookups match the
   * shop.
   */
  public StickerShopDto getStickerShop(Context context, String uid, int showCount) throws AsyncException {
    StickerShopDto shop = stickerService.getStickerShop(uid, getStickerContext(context), showCount);
    if(rootDto.get() == null) {
      shop = null;
    } else if(shop.getRevision() != rootDto.get().getRevision()){
      updateStickerRoot(context);
    }
    return shop;
  }
  
  /**
   * The sticker's package must be in the local cache, because its code is read without a null
   * check.
   */
  public File getStickerThumbnailKeyPathFile(StickerDto stickerDto) {
    StickerPackageDto packageDto = findLocalStickerPackageByStickerCode(stickerDto.getCode());
    return curryFileService.getExternalKeyPathFile(stickerDto.resolveThumbnailPath(packageDto.getCode(), getImagePathEndDecoration()));
  }
  
  /**
   * Fetches the package holding the sticker and saves it to the database and cache before
   * searching it. The package therefore stays stored even when the code is missing from it and
   * StickerNotFoundException is thrown. In non-release debug mode, "casper" codes throw before
   * anything is saved.
   */
  public StickerDto loadVisibleStickerFromServer(final Context context, final String uid, final String stickerCode) throws AsyncException, StickerNotFoundException, StickerCanNotVisibleException {
    StickerPackageDto stickerPackageDto = stickerService.getVisibleSticker(uid, getStickerContext(context), stickerCode);
    
    if(testStickerNotFoundAndNotVisible && !BuildConfig.SIGNED_AS_RELEASE) {
      if(stickerCode.startsWith("casper")) {
        throw new StickerNotFoundException(stickerCode);
      }
    }
    
    saveNewPackage(stickerPackageDto, uid);
    for(StickerDto dto : stickerPackageDto.getStickers()) {
      if(dto.getCode().equals(stickerCode)) {
        return dto;
      }
    }    
    throw new StickerNotFoundException(stickerCode);
  }
  
  /**
   * Only the category's sendable stickers from cached packages are checked; the first thumbnail
   * found on disk returns true.
   */
  public boolean isAnyStickerThumbnailDownloaded(String categoryCode) {
    List<StickerDto> stickers = listSendableStickers(categoryCode);
    for (StickerDto stickerDto : stickers) {
      File stickerThumbnailFile = getStickerThumbnailKeyPathFile(stickerDto);
      if (Files.exists(stickerThumbnailFile)) {
        return true;
      }
    }
    return false;
  }
  
  public boolean isReady() {
    return rootDto.get() != null;
  }
  
  /**
   * True only when every sticker's thumbnail and every frame file exists. An unknown package is
   * false, while a cached package with no stickers is true because there is nothing to check.
   */
  public boolean isStickerPackageDownloaded(String packageCode) {
    StickerPackageDto packageDto = findLocalStickerPackage(packageCode);
    if(packageDto != null) {
      for (StickerDto stickerDto : packageDto.getStickers()) {
        File stickerThumbnailFile = getStickerThumbnailKeyPathFile(stickerDto);
        if (!Files.exists(stickerThumbnailFile)) {
          return false;
        }
        for (File stickerFile : getStickerKeyPathFiles(packageDto, stickerDto)) {
          if (!Files.exists(stickerFile)) {
            return false;
          }
        }
      }
      return true;      
    } else {
      return false;
    }
  }
  
  public boolean isStickerPackageDownloading(String packageCode) {
    return downloadingPackages.containsKey(packageCode);
  }
  
  /**
   * Follows the user's category order and skips categories with no cached sendable package.
   */
  public List<String> listRepresentativePackageCodes() {
    List<String> categoriesByOrder = listCategoriesByOrder();
    List<String> packageCodes = new ArrayList<String>();
    for(String category : categoriesByOrder) {
      Optional<StickerPackageDto> packageDtoOptional = getRepresentativePackage(category);
      if(packageDtoOptional.isPresent()) {
        packageCodes.add(packageDtoOptional.get().getCode());
      }
    }
    return packageCodes;
  }

  /**
   * Categories in the root but missing from the saved order are each inserted at the front. With
   * saved [b] and root categories [a, b, c], a gives [a, b] and then c gives [c, a, b], so new
   * ones appear in reverse root order. The list from pref is changed in place and returned.
   */
  public List<String> listCategoriesByOrder() {
    List<String> sortedCategories = pref.getSortedStickerCategories();
    List<StickerCategoryDto> categories = rootDto.get().getCategories();
    for (StickerCategoryDto category : categories) {
      if(!sortedCategories.contains(category.getCode())) {
        sortedCategories.add(0, category.getCode());
      }
    }
    StringBuffer buffer = new StringBuffer();
    for(String code : sortedCategories) {
      buffer.append(code);
      buffer.append(" ");
    }
    logger.debug("listCategoriesByOrder:" + buffer.toString());
    return sortedCategories;
  }
  
  /**
   * A category is sendable when at least one of its canSends packages is cached. Sendable
   * categories not in the sorted order go first, in HashMap order, followed by the rest in the
   * sorted order; disabled categories are skipped in both passes. Before the root loads the result
   * is empty.
   */
  public List<StickerCategoryDto> listSelectedCategoriesByOrder() {
    Map<String, StickerCategoryDto> sendableCategories = new HashMap<String, StickerCategoryDto>();
    List<StickerCategoryDto> orderedSendableCategories;
    if(!isReady()) {
      orderedSendableCategories = new ArrayList<StickerCategoryDto>();
    } else {
      for(StickerCategoryDto category : rootDto.get().getCategories()) {
        List<String> packageCodes = rootDto.get().getCanSends().get(category.getCode());
        if(packageCodes == null) {
          continue;
        }
        
        List<String> codes = new ArrayList<String>(packageCodes);
        codes.retainAll(stickerPackages.keySet());
        if(codes.size() <= 0) {
          continue;
        }  
        sendableCategories.put(category.getCode(), category);
      }
      
      List<String> sortedCategories = listCategoriesByOrder();
      List<String> disabledCategories = pref.getDisabledStickerCategories();
      orderedSendableCategories = new ArrayList<StickerCategoryDto>();
      for(String key : sendableCategories.keySet()) {
        if(!sortedCategories.contains(key)) {
          if(disabledCategories.contains(key)) {
            continue;
          }
          orderedSendableCategories.add(sendableCategories.remove(key));
        }
      }
      for(String key : sortedCategories) {
        if(sendableCategories.containsKey(key)) {
          if(disabledCategories.contains(key)) {
            continue;
          }
          orderedSendableCategories.add(sendableCategories.remove(key));
        }
      }
      
      StringBuffer buffer = new StringBuffer();
      for(StickerCategoryDto cat : orderedSendableCategories) {
        if(cat == null) {
          buffer.append("null");
        } else {
          buffer.append(cat.getCode());
        }
        buffer.append(" ");
      }
      logger.debug("listSendableCategoriesByOrder:" + buffer.toString());
    }
    return orderedSendableCategories;
  }
  
  /**
   * Returns the root's own list, or null when the category has no entry.
   */
  public List<String> listSendableStickerPackageCodes(String categoryCode) {
    return rootDto.get().getCanSends().get(categoryCode);
  }

  /**
   * Concatenates the stickers of the category's packages in canSends order, skipping packages not
   * cached locally.
   */
  public List<StickerDto> listSendableStickers(String categoryCode) {
    List<StickerDto> stickers = new ArrayList<StickerDto>();
    List<String> packageCodes = rootDto.get().getCanSends().get(categoryCode);
    if (packageCodes != null) {
      for (String code : packageCodes) {
        StickerPackageDto packageDto = stickerPackages.get(code);
        if (packageDto != null) {
          stickers.addAll(packageDto.getStickers());
        }
      }
    }
    return stickers;
  }
  
  public List<StickerItemDto> listStickerItems(Context context, String uid, String tabCode, int startIndex, int resultCount) throws AsyncException {
    return stickerService.listStickerItems(uid, getStickerContext(context), tabCode, startIndex, resultCount);
  }

  public List<StickerItemDto> listStickerItemsByCodes(Context context, String uid, List<String> stickerItemCodes) throws AsyncException {
    return stickerService.listStickerItemsByCodesSync(uid, getStickerContext(context), stickerItemCodes);
  }
  
  /**
   * Unlike the neighbouring server calls, this one builds the request context from the stored
   * application context.
   */
  public IFuture<StickerItemDto> findStickerItemByStickerCode(String uid, String stickerCode) {
    return stickerService.findStickerItemByStickerCode(uid, getStickerContext(context), stickerCode);
  }
  
  public List<StickerItemDto> listStickerItemsByProductIds(Context context, String uid, List<String> productIds) throws AsyncException {
    return stickerService.listStickerItemsByProductIds(uid, getStickerContext(context), productIds);
  }
  
  /**
   * Maps an empty result to null, like findStickerPackageFromServer.
   */
  public IFuture<StickerItemDto> findStickerItemByItemCode(Context context, String uid, String itemCode) {
    return stickerService.listStickerItemsByCodes(uid, getStickerContext(context), Collections.singletonList(itemCode))
        .map(value -> value.isEmpty() ? null : value.get(0));
  }

  /**
   * Loads the root first, so lookups have one, and then the packages, which are cleaned and put
   * into the cache.
   */
  public void loadStickerConfig() {
    StickerRootDto root = stickerDao.findRoot();
    // When the database has no root, a default with no categories and an empty canSends map is
    // stored with last-updated time 0, where updateStickerRoot stores the current time.
    if (root == null) {
      String json = "{  \"@class\": \"com.obtazo.curry.model.sticker.StickerRootDto\",  \"stickerVersion\": 3,  \"revision\": 1,  \"upgradeNotice\": \"\",  \"categories\": [  ],  \"canSends\": {  },  \"canNotVisiblePackageCodes\": []}";
      try {
        root = SimpleJsonMapper.getInstance().decode(json, StickerRootDto.class);
        stickerDao.saveRoot(root, 0);
      } catch (IOException e) {
        logger.error("loadStickerConfig parse root json failed ", e);
      }
    }
    if(root != null) {
      rootDto.set(root);
    }
    logger.debug("root revision: " + rootDto.get().getRevision());

    List<StickerPackageDto> packageDtos = stickerDao.listAllPackage();
    // With no stored packages, a package list is decoded from the JSON text, only packages whose
    // code appears in the saved selected categories are kept, and those are written to the
    // database.
    if (packageDtos.isEmpty()) {
      try {
        String json = "[]";
        packageDtos = SimpleJsonMapper.getInstance().decode(json, new TypeReference<List<StickerPackageDto>>(){});
        
        List<String> selectedCategories = getSelectedStickerCategories();
        List<StickerPackageDto> selectedPackageDtos = new ArrayList<StickerPackageDto>();
        for (StickerPackageDto packageDto : packageDtos) {
          if (selectedCategories.contains(packageDto.getCode())) {
            selectedPackageDtos.add(packageDto);
          }
        }

        stickerDao.savePackages(selectedPackageDtos);
        packageDtos = selectedPackageDtos;
      } catch (IOException e) {
        logger.error("loadStickerConfig parse packages json failed ", e);
      }
    } 
    
    packageDtos = deleteWrongPackages(packageDtos);
    // The cache is cleared and refilled, so packages deleted by deleteWrongPackages or removed
    // from the database do not linger.
    stickerPackages.clear();
    for (StickerPackageDto stickerPackageDto : packageDtos) {
      stickerPackages.put(stickerPackageDto.getCode(), stickerPackageDto);
    }
  }

  /**
   * Wipes the stored root and packages, so loadStickerConfig falls back to its defaults, and then
   * copies the bundled images to storage.
   */
  public void reloadStickerTables(Context context) {
    stickerDao.deleteRoot();
    stickerDao.deletePackages();
    loadStickerConfig();

    writeImageFilesFromAssetsToFileSystem(context);
  }

  /**
   * Writes to the database before the cache. A package with the same code replaces the earlier
   * entry in both.
   */
  private void saveNewPackage(StickerPackageDto packageDto, String uid) {
    logger.debug("saveNewPackage: " + packageDto.getCode());
    stickerDao.savePackages(Arrays.asList(packageDto));
    stickerPackages.put(packageDto.getCode(), packageDto);
  }
  
  public void setStickerPackageDownloadingBegin(String packageCode) {
    downloadingPackages.put(packageCode, true);
    broadcastManager.broadcastStickerPackageDownloadingStateChanged(packageCode);
  }
  
  /**
   * Called from the package listener's complete(), whether or not any file failed.
   */
  public void setStickerPackageDownloadingEnd(String packageCode) {
    downloadingPackages.remove(packageCode);
    broadcastManager.broadcastStickerPackageDownloadingStateChanged(packageCode);
  }
  
  /**
   * Blocking. The root is fetched, then stored with the current time, then published. If the
   * service call throws AsyncException, neither the database nor rootDto changes.
   */
  public void updateStickerRoot(Context context) throws AsyncException {
    logger.debug("updateStickerRoot");
    StickerRootDto root = stickerService.getStickerRoot(getStickerContext(context));
    stickerDao.saveRoot(root, System.currentTimeMillis());
    rootDto.set(root);
  }
  
  /**
   * Copies each bundled file under assets/sticker/<folder>/ that ends with the image decoration
   * plus ".png" to the same relative path in external storage, overwriting any existing file. The
   * first I/O error returns false and leaves files copied up to that point in place.
   */
  public boolean writeImageFilesFromAssetsToFileSystem(Context context) {
    logger.debug("writeImageFilesFromAssetsToFileSystem");
    String[] subFolders;
    try {
      subFolders = context.getAssets().list("sticker");
    } catch (IOException e) {
      return false;
    }
    
    for(String subFolder : subFolders) {
      String[] imageFiles;
      try {
        imageFiles = context.getAssets().list("sticker" + File.separator + subFolder);
      } catch (IOException e) {
        logger.error("list asset folder error", e);
        return false;
      }
      
      for(String imageFile : imageFiles) {
        if(!imageFile.endsWith(getImagePathEndDecoration() + ".png")) {
          continue;
        }
        
        InputStream in = null;
        OutputStream out = null;
        try {
          String relativePath = "sticker" + File.separator + subFolder + File.separator + imageFile;
          in = context.getAssets().open(relativePath);
          out = new FileOutputStream(DeviceExternalStorage.getInstance().getFile(relativePath));
          IOUtils.copy(in, out);
          logger.debug("write asset to fs: " + relativePath);
        } catch (IOException e) {
          logger.error("copy assets to sdcard error", e);
          return false;
        } finally {
          // Both streams are closed in finally so a failed copy does not leak them; closeQuietly
          // ignores the null left when open or the output stream failed.
          IOUtils.closeQuietly(in);
          IOUtils.closeQuietly(out);
        }
      }
    }
    return true;
  }
}
