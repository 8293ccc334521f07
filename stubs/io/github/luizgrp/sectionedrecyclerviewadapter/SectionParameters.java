package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Stand-in for SectionedRecyclerViewAdapter's section parameters (the library is not served): the
 * layouts of a section's items and of its header.
 */
public final class SectionParameters {
    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private int itemResourceId;
        private Integer headerResourceId;

        public Builder itemResourceId(int layout) {
            itemResourceId = layout;
            return this;
        }

        public Builder headerResourceId(int layout) {
            headerResourceId = layout;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
