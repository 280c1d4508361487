/*
 * Each endpoint that registerTo binds runs a synchronized method over one shared store: the items
 * map in insertion order, the tabs and categories lists, and per-account sets of owned, purchased
 * and on-device codes, which set() creates empty on first access, even during a read. Every item
 * answer goes through dto, which counts a free item as owned for any account and stamps the
 * current revision, the same counter that root and shop report and that addItem raises. Purchases
 * and offers only add codes to the owned (and, for Google Play, purchased) sets, so later shop and
 * list calls show the change.
 */
package backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.obtazo.curry.model.purchase.GooglePlayPurchaseResultDto;
import com.obtazo.curry.model.purchase.ResultType;
import com.obtazo.curry.model.sticker.StickerCategoryDto;
import com.obtazo.curry.model.sticker.StickerDto;
import com.obtazo.curry.model.sticker.StickerItemDto;
import com.obtazo.curry.model.sticker.StickerPackageDto;
import com.obtazo.curry.model.sticker.StickerRootDto;
import com.obtazo.curry.model.sticker.StickerShopDto;
import com.obtazo.curry.model.sticker.StickerTabDto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see Backend): the sticker shop and its purchases.
 * Items (one package each, item code = package code), shop tabs and categories are seeded with
 * addTab/addItem; what each account owns is kept here. A Google Play purchase
 * (purchaseService/purchaseViaGooglePlayV3) counts only when its signature verifies with a key
 * given to trustGooglePlayKey, and each order counts once; an item on a limited-time offer
 * (purchaseService/limitedTimeOfferSticker) is given once to each account that asks.
 */
public final class Stickers {

	private static final class Item {
		final String code;
		final List<String> tabCodes;
		final String title;
		final String productId;
		final String price;
		final String priceCurrency;
		final boolean free;
		final StickerPackageDto pack;
		boolean limitedTimeOffer;

		Item(String code, List<String> tabCodes, String title, String productId, String price, String priceCurrency,
				StickerPackageDto pack) {
			this.code = code;
			this.tabCodes = tabCodes;
			this.title = title;
			this.productId = productId;
			this.price = price;
			this.priceCurrency = priceCurrency;
			this.free = productId == null;
			this.pack = pack;
		}
	}

	private final List<StickerTabDto> tabs = new ArrayList<StickerTabDto>();
	private final Map<String, Item> items = new LinkedHashMap<String, Item>();
	private final List<StickerCategoryDto> categories = new ArrayList<StickerCategoryDto>();
	private final Map<String, Set<String>> ownedByUid = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> purchasedByUid = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> onDeviceByUid = new HashMap<String, Set<String>>();
	private final Set<String> orderIds = new HashSet<String>();
	private final List<PublicKey> googlePlayKeys = new ArrayList<PublicKey>();
	private long revision = 1;

	void registerTo(RpcServer rpc) {
		rpc.register("/stickerService/getStickerRoot", call -> root());
		rpc.register("/stickerService/getStickerShop", call -> shop(call.uid(), (int) call.json().path("itemSize").asLong(20)));
		rpc.register("/stickerService/getVisibleSticker", call -> visibleSticker(call.json().path("stickerCode").asText()));
		rpc.register("/stickerService/listStickerItems", call -> {
			JsonNode json = call.json();
			if (json.has("stickerItemCodes")) {
				return itemList(itemsByCodes(call.uid(), strings(json.get("stickerItemCodes"))));
			}
			return itemList(itemsOfTab(call.uid(), json.path("tabCode").asText(null), (int) json.path("startIndex").asLong(0),
					(int) json.path("itemSize").asLong(20)));
		});
		rpc.register("/stickerService/listStickerItemsByCodes",
				call -> itemList(itemsByCodes(call.uid(), strings(call.json().get("stickerItemCodes")))));
		rpc.register("/stickerService/findStickerItemByStickerCode",
				call -> itemOfSticker(call.uid(), call.json().path("stickerCode").asText()));
		rpc.register("/stickerService/listStickerItemsByProductIds",
				call -> itemList(itemsByProductIds(call.uid(), strings(call.json().get("productIds")))));
		rpc.register("/stickerService/listStickerPackages", call -> Json.MAPPER.readTree(Json.MAPPER
				.writerFor(new TypeReference<List<StickerPackageDto>>() { }).writeValueAsString(packages(strings(call.json().get("packageCodes"))))));
		rpc.register("/stickerService/addStickersOnDevice", call -> {
			addOnDevice(call.uid(), call.listParam("packageCodes"));
			return null;
		});
		rpc.register("/purchaseService/limitedTimeOfferSticker", call -> Json.MAPPER.createObjectNode()
				.put("data", takeLimitedTimeOffer(call.uid(), call.json().path("productId").asText(null))));
		rpc.register("/purchaseService/purchaseViaGooglePlayV3", call -> purchaseViaGooglePlay(call.uid(),
				call.json().path("inappSignedData").asText(null), call.json().path("inappSignature").asText(null)));
	}

	public synchronized void addTab(String code, String name) {
		tabs.add(new StickerTabDto(code, name));
	}

	/**
	 * Adds an item of one package whose stickers are packageCode_1 .. packageCode_n (one frame each,
	 * 100x100). productId null makes it free; a paid item has a Google Play product id and a price.
	 * The item's package also becomes a sticker category, and the root's revision changes.
	 */
	public synchronized void addItem(String packageCode, String tabCode, String title, String productId, String price,
			String priceCurrency, int stickerCount) {
		List<StickerDto> stickers = new ArrayList<StickerDto>();
		for (int i = 1; i <= stickerCount; i++) {
			stickers.add(new StickerDto(packageCode + "_" + i, 100, 100, Collections.singletonList(100),
					"sticker/" + packageCode + "/" + i + "_thumbnail.png", false, false));
		}
		StickerPackageDto pack = new StickerPackageDto(packageCode, stickers, title, false);
		items.put(packageCode, new Item(packageCode, Collections.singletonList(tabCode), title, productId, price,
				priceCurrency, pack));
		categories.add(new StickerCategoryDto(packageCode, "sticker/" + packageCode + "/icon.png",
				"sticker/" + packageCode + "/icon_pressed.png", "sticker/" + packageCode + "/thumbnail.png"));
		revision++;
	}

	/** The paid item may be had for free for a limited time, once by each account. */
	public synchronized void offerForLimitedTime(String packageCode) {
		items.get(packageCode).limitedTimeOffer = true;
	}

	/** Signatures of Google Play purchases are checked with the keys given here. */
	public synchronized void trustGooglePlayKey(PublicKey key) {
		googlePlayKeys.add(key);
	}

	public synchronized boolean owns(String uid, String itemCode) {
		return set(ownedByUid, uid).contains(itemCode);
	}

	public synchronized Set<String> packagesOnDevice(String uid) {
		return new HashSet<String>(set(onDeviceByUid, uid));
	}

	private synchronized StickerRootDto root() {
		Map<String, List<String>> canSends = new HashMap<String, List<String>>();
		for (Item item : items.values()) {
			canSends.put(item.code, Collections.singletonList(item.code));
		}
		return new StickerRootDto(1, revision, null, new ArrayList<StickerCategoryDto>(categories), canSends,
				new ArrayList<String>());
	}

	private synchronized StickerShopDto shop(String uid, int itemSize) {
		List<StickerItemDto> shown = new ArrayList<StickerItemDto>();
		Map<String, Integer> countByTab = new HashMap<String, Integer>();
		for (Item item : items.values()) {
			String tab = item.tabCodes.get(0);
			int count = countByTab.containsKey(tab) ? countByTab.get(tab) : 0;
			if (count < itemSize) {
				shown.add(dto(uid, item));
				countByTab.put(tab, count + 1);
			}
		}
		return new StickerShopDto(1, revision, null, new ArrayList<StickerTabDto>(tabs), shown);
	}

	private synchronized List<StickerItemDto> itemsOfTab(String uid, String tabCode, int startIndex, int itemSize) {
		List<StickerItemDto> ofTab = new ArrayList<StickerItemDto>();
		for (Item item : items.values()) {
			if (tabCode == null || item.tabCodes.contains(tabCode)) {
				ofTab.add(dto(uid, item));
			}
		}
		int from = Math.min(startIndex, ofTab.size());
		return new ArrayList<StickerItemDto>(ofTab.subList(from, Math.min(ofTab.size(), from + itemSize)));
	}

	private synchronized List<StickerItemDto> itemsByCodes(String uid, List<String> codes) {
		List<StickerItemDto> found = new ArrayList<StickerItemDto>();
		for (String code : codes) {
			Item item = items.get(code);
			if (item != null) {
				found.add(dto(uid, item));
			}
		}
		return found;
	}

	private synchronized List<StickerItemDto> itemsByProductIds(String uid, List<String> productIds) {
		List<StickerItemDto> found = new ArrayList<StickerItemDto>();
		for (String productId : productIds) {
			Item item = itemOfProduct(productId);
			if (item != null) {
				found.add(dto(uid, item));
			}
		}
		return found;
	}

	private synchronized StickerItemDto itemOfSticker(String uid, String stickerCode) {
		Item item = items.get(packageCodeOf(stickerCode));
		if (item == null) {
			throw RpcError.domain("StickerNotFoundException", "stickerCode", stickerCode);
		}
		return dto(uid, item);
	}

	private synchronized StickerPackageDto visibleSticker(String stickerCode) {
		Item item = items.get(packageCodeOf(stickerCode));
		if (item == null) {
			throw RpcError.domain("StickerNotFoundException", "stickerCode", stickerCode);
		}
		return item.pack;
	}

	private synchronized List<StickerPackageDto> packages(List<String> packageCodes) {
		List<StickerPackageDto> found = new ArrayList<StickerPackageDto>();
		for (String code : packageCodes) {
			Item item = items.get(code);
			if (item != null) {
				found.add(item.pack);
			}
		}
		return found;
	}

	private synchronized void addOnDevice(String uid, List<String> packageCodes) {
		set(onDeviceByUid, uid).addAll(packageCodes);
	}

	/**
	 * Verifies the purchase data's signature, then gives the product's item to the payload's
	 * receiver (the buyer when there is none). A purchase not in state 0, of an unknown product, or
	 * whose order already counted answers FAIL.
	 */
	private synchronized GooglePlayPurchaseResultDto purchaseViaGooglePlay(String uid, String signedData, String signature)
			throws Exception {
		if (signedData == null || signature == null || !verified(signedData, signature)) {
			throw RpcError.domain("InAppBillingSignatureException", "productIdsByPurchaseId",
					Collections.<String, String>emptyMap());
		}
		JsonNode purchase = Json.MAPPER.readTree(signedData);
		String productId = purchase.path("productId").asText();
		String orderId = purchase.path("orderId").asText();
		String payload = purchase.path("developerPayload").asText("");
		Item item = itemOfProduct(productId);
		if (item == null || purchase.path("purchaseState").asInt(-1) != 0 || !orderIds.add(orderId)) {
			return new GooglePlayPurchaseResultDto(ResultType.FAIL, productId, orderId, payload);
		}
		String receiver = uid;
		if (!payload.isEmpty()) {
			String to = Json.MAPPER.readTree(payload).path("receiverUid").asText("");
			if (!to.isEmpty()) {
				receiver = to;
			}
		}
		set(ownedByUid, receiver).add(item.code);
		set(purchasedByUid, receiver).add(item.code);
		return new GooglePlayPurchaseResultDto(ResultType.SUCCESS, productId, orderId, payload);
	}

	/**
	 * Gives the product's item to uid when it is on a limited-time offer and uid does not own it
	 * yet; false otherwise.
	 */
	private synchronized boolean takeLimitedTimeOffer(String uid, String productId) {
		Item item = itemOfProduct(productId);
		if (item == null || !item.limitedTimeOffer || set(ownedByUid, uid).contains(item.code)) {
			return false;
		}
		set(ownedByUid, uid).add(item.code);
		return true;
	}

	private boolean verified(String signedData, String signature) {
		for (PublicKey key : googlePlayKeys) {
			try {
				Signature check = Signature.getInstance("SHA1withRSA");
				check.initVerify(key);
				check.update(signedData.getBytes(StandardCharsets.UTF_8));
				if (check.verify(Base64.getDecoder().decode(signature))) {
					return true;
				}
			} catch (GeneralSecurityException | IllegalArgumentException e) {
				// not signed with this key
			}
		}
		return false;
	}

	private Item itemOfProduct(String productId) {
		for (Item item : items.values()) {
			if (productId != null && productId.equals(item.productId)) {
				return item;
			}
		}
		return null;
	}

	private StickerItemDto dto(String uid, Item item) {
		boolean owned = item.free || set(ownedByUid, uid).contains(item.code);
		boolean purchased = set(purchasedByUid, uid).contains(item.code);
		return new StickerItemDto(item.code, revision, item.tabCodes, item.title, item.title + " stickers", "curry",
				"sticker/" + item.code + "/thumbnail.png", new ArrayList<String>(), false, !item.free, item.free, false,
				item.limitedTimeOffer, null, item.productId, null, item.priceCurrency, item.price, purchased, owned,
				owned ? Long.valueOf(0L) : null, null, null, null, null, false, null, null);
	}

	/**
	 * The list written as List<StickerItemDto>, so each element carries its "@class" as the app's
	 * reader needs (an untyped list would leave it out).
	 */
	private static JsonNode itemList(List<StickerItemDto> values) throws java.io.IOException {
		return Json.MAPPER.readTree(Json.MAPPER.writerFor(new TypeReference<List<StickerItemDto>>() { }).writeValueAsString(values));
	}

	private static String packageCodeOf(String stickerCode) {
		int last = stickerCode.lastIndexOf('_');
		return last < 0 ? stickerCode : stickerCode.substring(0, last);
	}

	private static List<String> strings(JsonNode array) {
		List<String> values = new ArrayList<String>();
		if (array != null) {
			for (JsonNode value : array) {
				values.add(value.asText());
			}
		}
		return values;
	}

	private static Set<String> set(Map<String, Set<String>> map, String uid) {
		Set<String> set = map.get(uid);
		if (set == null) {
			set = new HashSet<String>();
			map.put(uid, set);
		}
		return set;
	}
}
