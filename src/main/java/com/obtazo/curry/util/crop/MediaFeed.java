package com.obtazo.curry.util.crop;

/**
 * Job that receives the results of DataSource loads.
 */
public class MediaFeed {
}
