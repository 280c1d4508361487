package backend;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obtazo.curry.model.ads.IAdItemDto;
import com.obtazo.curry.model.ads.ImageAdItemDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app's backend (see Backend): the ad items (adsService). Image ads are
 * seeded with addImageAd; recentAds answers those not yet ended, each with its "@type", for every
 * locale and platform.
 */
public final class Ads {

	private final List<ImageAdItemDto> items = new ArrayList<ImageAdItemDto>();

	void registerTo(RpcServer rpc) {
		rpc.register("/adsService/recentAds", call -> Json.MAPPER.readTree(Json.MAPPER
				.writerFor(new TypeReference<List<IAdItemDto>>() { }).writeValueAsString(recent())));
	}

	/** An image ad shown between startTime and endTime (epoch ms), at most maxDisplayCount times (0: no limit). */
	public synchronized void addImageAd(String title, String imageUrl, String linkUrl, int maxDisplayCount, long startTime,
			long endTime) {
		items.add(new ImageAdItemDto((long) items.size() + 1, title, imageUrl, linkUrl, maxDisplayCount, startTime, endTime));
	}

	private synchronized List<IAdItemDto> recent() {
		List<IAdItemDto> recent = new ArrayList<IAdItemDto>();
		for (ImageAdItemDto item : items) {
			if (item.getEndTime() > System.currentTimeMillis()) {
				recent.add(item);
			}
		}
		return recent;
	}
}
