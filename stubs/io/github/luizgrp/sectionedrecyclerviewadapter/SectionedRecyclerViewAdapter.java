package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for SectionedRecyclerViewAdapter (the library is not served): one RecyclerView adapter
 * over several sections, each a header row and its item rows.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM_LOADED = 2;

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    /** The section holding the adapter position, and the position's row within it. */
    private int[] locate(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            int rows = sections.get(i).getSectionItemsTotal();
            if (position < start + rows) {
                return new int[] {i, position - start};
            }
            start += rows;
        }
        throw new IndexOutOfBoundsException("no row at " + position);
    }

    private int sectionStart(Section section) {
        int start = 0;
        for (Section each : sections) {
            if (each == section) {
                return start;
            }
            start += each.getSectionItemsTotal();
        }
        throw new IllegalArgumentException("section not in this adapter");
    }

    public int getSectionItemViewType(int position) {
        int[] place = locate(position);
        return sections.get(place[0]).hasHeader() && place[1] == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM_LOADED;
    }

    public void notifyHeaderChangedInSection(Section section) {
        notifyItemChanged(sectionStart(section));
    }

    public void notifyItemChangedInSection(Section section, int position) {
        notifyItemChanged(sectionStart(section) + (section.hasHeader() ? 1 : 0) + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Every section is counted, whereas the library skips sections marked invisible in its
        // count and positions.
        for (Section section : sections) {
            count += section.getSectionItemsTotal();
        }
        return count;
    }

    /** Encodes the section and whether the row is its header, for onCreateViewHolder. */
    @Override
    public int getItemViewType(int position) {
        int section = locate(position)[0];
        // Only header and item rows are encoded, two per section, whereas the library keeps six
        // types per section, adding footer, loading, failed and empty rows.
        return section * 2 + (getSectionItemViewType(position) == VIEW_TYPE_HEADER ? 0 : 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean header = viewType % 2 == 0;
        int layout = header ? section.parameters.headerResourceId : section.parameters.itemResourceId;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = locate(position);
        Section section = sections.get(place[0]);
        if (section.hasHeader() && place[1] == 0) {
            section.onBindHeaderViewHolder(holder);
        } else {
            section.onBindItemViewHolder(holder, place[1] - (section.hasHeader() ? 1 : 0));
        }
    }
}
