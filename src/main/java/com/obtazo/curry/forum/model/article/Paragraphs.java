/*
 * Static helpers shared by multi-paragraph bodies: joining a flat paragraph list into one body,
 * carrying sub-paragraphs through JSON, walking them for pictures and hashtags, and resolving
 * which picture a thumbnail belongs to. Bodies pass in their own sub-paragraph list, which may be
 * null, and the helpers do not modify it.
 */
package com.obtazo.curry.forum.model.article;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.util.DesignContract;
import com.obtazo.util.LeanFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Paragraphs {

	private static final ForumArticleDataMapper FORUM_ARTICLE_DATA_MAPPER = new ForumArticleDataMapper();

	/**
	 * Reverse of resolveAllParagraphs: [A] returns A itself, while [A, B, C] returns
	 * A.withSubParagraphs([B, C]), with the tail copied out of the subList view; this requires A
	 * to be an IMultiParagraph.
	 */
	public static IArticleBody create (List<IArticleBody> allParagraphs) {
		DesignContract.preCondition(allParagraphs != null && !allParagraphs.isEmpty(), "at least one paragraph is required");
		final IArticleBody body;
		if (allParagraphs.size() == 1)
			body = allParagraphs.get(0);
		else {
			final IArticleBody first = allParagraphs.get(0);
			DesignContract.preCondition(first instanceof IMultiParagraph, "first paragraph must be IMultiParagraph.class to support multi paragraphs");
			body = ((IMultiParagraph) first).withSubParagraphs(new ArrayList<>(allParagraphs.subList(1, allParagraphs.size())));
		}
		return body;
	}

	static Map<String, List<IArticleBody>> anyGetter (List<IArticleBody> subParagraphs) {
		final Map<String, List<IArticleBody>> map;
		if (subParagraphs == null)
			map = null;
		else {
			map = new HashMap<>();
			map.put("subParagraphs", subParagraphs);
		}
		return map;
	}

	static List<IArticleBody> anySetter (String key, JsonNode value) {
		final List<IArticleBody> subParagraphs;
		// A non-array value or any other key yields null, which tells the caller to keep its
		// current list.
		if (key.equals("subParagraphs") && value instanceof ArrayNode) {
			subParagraphs = new ArrayList<>();
			for (int i = 0; i < value.size(); i++) {
				JsonNode tree = value.get(i);
				try {
					subParagraphs.add(FORUM_ARTICLE_DATA_MAPPER.decode(tree));
				} catch (IOException e) {
					// A sub-paragraph that fails to decode becomes an UnknownArticle placeholder
					// instead of aborting, so the list keeps its length and order.
					subParagraphs.add(new UnknownArticle("failed"));
				}
			}
		} else
			subParagraphs = null;
		return subParagraphs;
	}

	static List<IArticleBody> resolveAllParagraphs (IArticleBody self, List<IArticleBody> subParagraphs) {
		List<IArticleBody> collected = new ArrayList<>();
		collected.add(self);
		if (subParagraphs != null)
			collected.addAll(subParagraphs);
		return collected;
	}

	static List<IArticleBody> deepTransformPictures (List<IArticleBody> subParagraphs, LeanFunction<List<DimensionPicture>, List<ThumbnailUrl>> convert) {
		List<IArticleBody> newSubs = subParagraphs;
		if (subParagraphs != null) {
			newSubs = new ArrayList<>();
			for (IArticleBody subParagraph : subParagraphs) {
				if (subParagraph instanceof IPictureBody) {
					newSubs.add(((IPictureBody) subParagraph).withTransformPictures(convert));
				} else {
					newSubs.add(subParagraph);
				}
			}
		}
		return newSubs;
	}

	/**
	 * Matches '#' followed by letters, digits, combining marks, word characters or hyphens in any
	 * script.
	 */
	private static final Pattern HASHTAG_UNICODE_PATTERN = Pattern.compile("(#[\\p{L}\\p{N}\\p{M}\\w\\-]+)", Pattern.MULTILINE);

	static Set<String> extractHashTags (String text) {
		final Set<String> found;
		if (text == null)
			found = Collections.emptySet();
		else {
			final Matcher matcher = HASHTAG_UNICODE_PATTERN.matcher(text);
			found = new LinkedHashSet<>();
			while (matcher.find()) {
				// Only the leading '#' is removed, and the set keeps first-seen order without
				// repeats: "#café-time, #42 and #café-time" gives [café-time, 42].
				found.add(matcher.group().replaceFirst("#",""));
			}
		}
		return found;
	}

	static Set<String> deepResolveHashtags (List<String> texts, List<IArticleBody> subParagraphs) {
		final Set<String> all = new LinkedHashSet<>();
		for (String text : texts) {
			all.addAll(Paragraphs.extractHashTags(text));
		}
		if (subParagraphs != null) {
			for (IArticleBody subParagraph : subParagraphs) {
				all.addAll(subParagraph.resolveAllHashtags());
			}
		}
		return all;
	}

	private Paragraphs () {
	}

	public static boolean deepIsVertical (IPictureBody pictureBody, List<IArticleBody> subParagraphs, ThumbnailUrl thumbnailUrl) {
		// This body's own pictures are searched first; only on a miss are the direct
		// sub-paragraphs that hold pictures tried, in list order.
		final DimensionPicture found = findPicture(pictureBody, thumbnailUrl);
		if (found != null)
			return found.isVertical();
		else {
			for (IArticleBody subParagraph : subParagraphs) {
				if (subParagraph instanceof IPictureBody) {
					final DimensionPicture picture = findPicture((IPictureBody) subParagraph, thumbnailUrl);
					if (picture != null)
						return picture.isVertical();
				}
			}
			// Reached when neither this body nor any direct sub-paragraph owns the thumbnail.
			throw new IllegalArgumentException("thumbnailUrl not belong to article body");
		}
	}

	private static DimensionPicture findPicture (IPictureBody pictureBody, ThumbnailUrl thumbnailUrl) {
		// A match by position maps to the picture at the same index, which relies on thumbnails
		// and pictures being parallel lists.
		final int index = pictureBody.resolveThumbnailUrls().indexOf(thumbnailUrl);
		final DimensionPicture found;
		if (index == -1) {
			// fall back to matching the original picture url
			DimensionPicture dimensionPicture = null;
			for (final DimensionPicture picture : pictureBody.getPictures()) {
				if (picture.getUrl().equals(thumbnailUrl.getOriginal())) {
					dimensionPicture = picture;
					break;
				}
			}
			found = dimensionPicture;
		} else
			found = pictureBody.getPictures().get(index);
		return found;
	}
}
