/*
 * A reading position made of the chapter, its order number and markPos, which SBNPlugin uses as a
 * character offset into the chapter text.
 */
package com.fennelin.reader.mybooks;

import com.fennelin.model.Chapter;

import java.io.Serializable;

public class ReaderingInfo implements Serializable
{
	
	public  Chapter chapter;
	public  int chapterId;
	public int markPos;
}
