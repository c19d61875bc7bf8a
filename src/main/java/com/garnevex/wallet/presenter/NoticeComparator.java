package com.garnevex.wallet.presenter;

import java.util.Comparator;

/**
 * Orders notices by expiry, earliest first; notices that expire in the same millisecond keep the
 * order they were made in, so a TreeSet keeps each of them.
 */
class NoticeComparator implements Comparator {

    final RollingNoticePresenter presenter;

    NoticeComparator(RollingNoticePresenter notice) {
        presenter = notice;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareExpiresAt((RollingNoticePresenter.Notice)obj, (RollingNoticePresenter.Notice)obj1);
    }

    public int compareExpiresAt(RollingNoticePresenter.Notice notice, RollingNoticePresenter.Notice notice1)
    {
        return notice.expiresAt.before(notice1.expiresAt) ? -1 : (notice.expiresAt.after(notice1.expiresAt) ? 1
                : Long.compare(notice.madeAt, notice1.madeAt));
    }
}
