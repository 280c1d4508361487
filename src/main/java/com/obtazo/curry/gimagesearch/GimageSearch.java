package com.obtazo.curry.gimagesearch;

/**
 * One image of a Google AJAX image search answer. Nothing reads its fields yet.
 */
public class GimageSearch {
}
