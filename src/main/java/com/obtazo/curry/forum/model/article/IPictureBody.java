/*
 * Article body holding pictures: isVertical answers for one of its thumbnails, and
 * withTransformPictures returns a body whose thumbnails come from the given function.
 */
package com.obtazo.curry.forum.model.article;

import com.obtazo.curry.model.thumbor.ThumbnailUrl;
import com.obtazo.util.LeanFunction;

import java.util.List;

public interface IPictureBody extends IArticleBody {

	List<DimensionPicture> getPictures ();

	List<ThumbnailUrl> resolveThumbnailUrls ();

	boolean isVertical (ThumbnailUrl thumbnailUrl);

	IPictureBody withTransformPictures (LeanFunction<List<DimensionPicture>, List<ThumbnailUrl>> convert);

	boolean hasImage ();

}
