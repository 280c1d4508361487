/*
 * Outcome of one server import: the newly stored notices meant for general display, and separately
 * the version notice that calls for an upgrade, which may be null.
 */
package com.obtazo.curry.notice.model;

import com.obtazo.curry.notice.INotice;
import com.obtazo.curry.notice.VersionNotice;

import java.util.List;

public class ImportNoticeResult {
	private final List<INotice> newNotices;
	private final VersionNotice requireUpgradeVersionNotice;

	public ImportNoticeResult(List<INotice> newNotices, VersionNotice requireUpgradeVersionNotice) {
		this.newNotices = newNotices;
		this.requireUpgradeVersionNotice = requireUpgradeVersionNotice;
	}

	public VersionNotice findUpgrade() {
		return requireUpgradeVersionNotice;
	}

	public List<INotice> getNewNotices() {
		return newNotices;
	}

	/**
	 * True only when there are no new notices and no upgrade. newNotices must be non-null.
	 */
	public boolean isEmpty() {
		return newNotices.isEmpty() && requireUpgradeVersionNotice == null;
	}
}
