package com.velsadex.gdele.pojo;

/**
 * A student's feedback row; only its DAO names it.
 */
public class FeedBack {
}
