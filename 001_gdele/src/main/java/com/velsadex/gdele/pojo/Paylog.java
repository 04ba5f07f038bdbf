package com.velsadex.gdele.pojo;

/**
 * A payment log row; only its DAO names it.
 */
public class Paylog {
}
