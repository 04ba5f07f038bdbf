package com.velsadex.gdele.core;

import java.util.List;

/**
 * Generic data access contract shared by every DAO; T is the row object each method reads or
 * writes.
 */
public abstract interface ICommonDao<T> {
	public abstract void insert(T t);

	public abstract void delete(T t);

	public abstract void update(T t);

	public abstract T queryById(int id);

	public abstract List<T> list(PageInfo pageInfo);

	public abstract List<T> listAll();

	public abstract int countAll();

	public abstract int count(PageInfo pageInfo);

	public abstract int countParam(PageInfo pageInfo);

	public abstract List<T> queryBySql(SQLAdapter sqlAdapter);

	public abstract int countBySql(SQLAdapter sqlAdapter);
}
