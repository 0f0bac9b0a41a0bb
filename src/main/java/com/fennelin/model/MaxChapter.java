/*
 * Carries the server's highest chapter sequence numbers as a result object, keyed by string in one
 * map.
 */
package com.fennelin.model;

import com.fennelin.net.BaseResult;

import java.io.Serializable;
import java.util.Map;

/**
 * 章节最大seq
 *
 */
public class MaxChapter extends BaseResult implements Serializable{

	private static final long serialVersionUID = -7483409196432529800L;
	/**
	 * Null until the setter runs. The getter hands back the stored map itself, not a copy.
	 */
	private  Map<String, Integer>  maxChapterSeqMap;
	public Map<String, Integer> getMaxChapterSeqMap() {
		return maxChapterSeqMap;
	}
	public void setMaxChapterSeqMap(Map<String, Integer> maxChapterSeqMap) {
		this.maxChapterSeqMap = maxChapterSeqMap;
	}
	
	
	
}
