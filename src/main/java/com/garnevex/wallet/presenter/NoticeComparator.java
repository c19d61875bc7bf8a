package com.garnevex.wallet.presenter;

import java.util.Comparator;

/**
 * Orders notices by expiry, earliest first; notices that expire in the same millisecond keep the
 * order they were made in, so a TreeSet keeps each of them.
 */
class NoticeComparator implements Comparator {

    final RollingNoticePresenter presenter;

    NoticeComparator(RollingNoticePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int compare(Object first, Object second)
    {
        return compareExpiresAt((RollingNoticePresenter.Notice)first, (RollingNoticePresenter.Notice)second);
    }

    public int compareExpiresAt(RollingNoticePresenter.Notice first, RollingNoticePresenter.Notice second)
    {
        return first.expiresAt.before(second.expiresAt) ? -1 : (first.expiresAt.after(second.expiresAt) ? 1
                : Long.compare(first.madeAt, second.madeAt));
    }
}
