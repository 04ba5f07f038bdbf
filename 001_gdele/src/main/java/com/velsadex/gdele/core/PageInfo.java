package com.velsadex.gdele.core;

/**
 * Paging and filter parameters for the list queries.
 */
public class PageInfo {
}
