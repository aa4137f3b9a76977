package com.obnefen.jdbc.base;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * The part of a result set that a driver implements. The base sets implStatement and exceptions
 * after BaseImplStatement.getNextResultSet.
 */
public abstract class BaseImplResultSet
{
	private static String footprint = "$Revision:   1.0  $";

	protected BaseImplStatement implStatement;
	protected BaseExceptions exceptions;

	/** called before the object serves another result */
	public void reset() {}
	public void close() throws SQLException {}
	/** @return 2: the columns of a row may be read in any order, any number of times */
	public int getColumnAccess() { return 2; }
	/**
	 * The default accepts every index of a multiple result.
	 */
	protected boolean setupForNextResultSetInMultipleResult(int resultSetIndex) throws SQLException { return true; }

	// LOB locators of rows the base keeps in a temporary file
	public void writeBlob(RandomAccessFile file, BaseImplBlob blob) throws SQLException, IOException { throw exceptions.getNotSupported(); }
	public BaseImplBlob readBlob(RandomAccessFile file) throws SQLException, IOException { throw exceptions.getNotSupported(); }
	public void writeClob(RandomAccessFile file, BaseImplClob clob) throws SQLException, IOException { throw exceptions.getNotSupported(); }
	public BaseImplClob readClob(RandomAccessFile file) throws SQLException, IOException { throw exceptions.getNotSupported(); }

	/** @return the value of column colonr of the current row, as near to the internal type targetType as it comes */
	public abstract BaseData getData(int colonr, int targetType) throws SQLException;
	/** moves to row pos (1-based); forward-only drivers take the next row. @return false past the last */
	public abstract boolean fetchAtPosition(int pos) throws SQLException;
}
