/*
 * Student data access adding an existence check and a login lookup, each matched from a Student
 * example, and a list of students by nid.
 */
package com.velsadex.gdele.dao;

import com.velsadex.gdele.core.ICommonDao;
import com.velsadex.gdele.pojo.Student;

import java.util.List;

public interface IStudentDao extends ICommonDao<Student>{

	/**
	 * 查询数据，用于检查是否存在
	 */
	public Student queryExist(final Student student);

	public Student queryLogin(final Student student);

	List<Student> queryByNid(Integer nid);

}
