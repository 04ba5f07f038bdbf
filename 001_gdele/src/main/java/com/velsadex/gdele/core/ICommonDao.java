/*
 * Generic data-access contract extended by each DAO interface here: insert, delete, update and
 * lookup by integer id, plus paged, full and SQLAdapter-driven list and count queries.
 */
package com.velsadex.gdele.core;

import java.util.List;

public interface ICommonDao<T> {
	public void insert(T t);

	public void delete(T t);

	public void update(T t);

	public T queryById(int id);

	public List<T> list(PageInfo pageInfo);

	public List<T> listAll();

	public int countAll();

	public int count(PageInfo pageInfo);

	public int countParam(PageInfo pageInfo);

	public List<T> queryBySql(SQLAdapter sqlAdapter);

	public int countBySql(SQLAdapter sqlAdapter);
}
