/*
 * Maps between list positions and date sections for an Android fast-scroll index. Each section
 * title is matched against ActivityItem.getDate() by a linear scan, and the first match wins.
 * getPositionForSection goes from a title to its first item, getSectionForPosition goes from an
 * item to its title's index, and both fall back to the last entry when nothing matches.
 */
package com.garnevex.wallet.adapter;

import android.widget.SectionIndexer;

import com.garnevex.wallet.model.ActivityItem;

import java.util.List;

public class SectionIndexerAdapter implements SectionIndexer {

    protected List<ActivityItem> items;
    private String[] sections;
    protected int sectionCount;

    public SectionIndexerAdapter(List<ActivityItem> itemList, List<String> sectionTitles) {
        items = itemList;
        sectionCount = sectionTitles.size();
        // The titles are copied into an array once, so later changes to sectionTitles are not seen. items
        // is kept by reference.
        sections = sectionTitles.toArray(new String[sectionCount]);
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        if (items == null || sections == null) {
            return 0;
        }
        if (section < 0) {
            return 0;
        }
        if (section >= sectionCount) {
            section = sectionCount - 1;
        }
        // Example with titles [Mon, Tue] and item dates [Mon, Mon, Tue]: section 1 gives position
        // 2, section 5 is clamped to 1 and also gives 2, and a title with no matching item gives
        // size - 1.
        int position = 0;
        int size = items.size();
        String title = sections[section];
        int i = 0;
        while (i < size) {
            if (items.get(i).getDate().equals(title)) {
                break;
            }
            i++;
        }
        if (i < size) {
            position = i;
        } else {
            position = size - 1;
        }
        return position;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Negative positions stay at section 0, positions past the end map to the last section,
        // and an item whose date matches no title also maps to the last section.
        int section = 0;
        if (position >= items.size()) {
            section = sectionCount - 1;
        } else if (position >= 0) {
            String date = items.get(position).getDate();
            int i = 0;
            while (i < sectionCount) {
                if (sections[i].equals(date)) {
                    break;
                }
                i++;
            }
            if (i < sectionCount) {
                section = i;
            } else {
                section = sectionCount - 1;
            }
        }
        return section;
    }
}
