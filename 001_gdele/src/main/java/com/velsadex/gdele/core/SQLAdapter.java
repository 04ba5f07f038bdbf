package com.velsadex.gdele.core;

/**
 * Carries a free SQL text for queryBySql and countBySql.
 */
public class SQLAdapter {
}
