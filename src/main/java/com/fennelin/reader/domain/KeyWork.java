/*
 * A BaseResult whose keys list holds KeyWork entries (id plus keyword), with helpers to slice that
 * list and count it in pages of seven.
 */
package com.fennelin.reader.domain;

import com.fennelin.net.BaseResult;

import java.util.List;

public class KeyWork extends BaseResult {
	private List<KeyWork> keys;
	private int id;
	private String keyword;

	public List<KeyWork> getKeys() {
		return keys;
	}

	public void setKeys(List<KeyWork> keys) {
		this.keys = keys;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * The result is a subList view backed by keys, so changes write through; it is null when keys
	 * is null or empty, and bounds outside the list throw IndexOutOfBoundsException.
	 */
	public List<KeyWork> getKeysRands(int start, int end) {
		if (keys != null && keys.size() > 0) {
			return keys.subList(start, end);
		}
		return null;
	}

	public int getCount() {
		return keys != null ? keys.size() : 0;
	}

	public int getCountPage() {
		int count = getCount();
		// Ceiling division by seven: 15 keys give 2 + 1 = 3 pages, 14 give 2, and none give 0.
		return count / 7 + (count % 7 == 0 ? 0 : 1);
	}
}
