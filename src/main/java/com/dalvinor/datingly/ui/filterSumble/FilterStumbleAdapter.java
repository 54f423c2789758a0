/*
 * Backs a filter screen list made of collapsible option sections and one closing footer row.
 * mItemsToDraw holds each section's header and, while the section is expanded, its OptionItem
 * objects in display order. The footer is not stored in that list; it sits at position
 * mItemsToDraw.size(). Sections start collapsed and are expanded or collapsed by tapping their
 * header, which inserts or removes the option rows. The footer shows the selected tags and two
 * range bars whose pins write straight into radiusSelected, ageFrom and ageTo, which callers read
 * back through the getters.
 */
package com.dalvinor.datingly.ui.filterSumble;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.appyvet.materialrangebar.RangeBar;
import com.dalvinor.datingly.R;
import com.dalvinor.datingly.data.entities.ProfileOption;
import com.dalvinor.datingly.data.entities.Tag;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static com.dalvinor.datingly.data.Constants.AGE_MAX;
import static com.dalvinor.datingly.data.Constants.AGE_MIN;
import static com.dalvinor.datingly.data.Constants.SEARCH_RANGE_MAX;

public class FilterStumbleAdapter extends RecyclerView.Adapter<FilterStumbleAdapter.BaseViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int OPTION_HEADER_TYPE = 1;
    private static final int OPTION_TYPE = 2;
    private static final int FOOTER_TYPE = 3;

    /**
     * Written by setInfoFooter and by the miles range bar listener, and read back when the footer
     * is bound.
     */
    private Integer radiusSelected = SEARCH_RANGE_MAX;
    /**
     * Profile option id that marks a section's "all" entry; clicking that entry checks or unchecks
     * every option in its section.
     */
    public static final Integer ID_OPTION_ALL = -1;
    private Integer ageTo = AGE_MAX;
    private Integer ageFrom = AGE_MIN;
    private List<Tag> tagsSelected = new ArrayList<>();
    private Disposable disposable;
    private OnClickFilterListener onClickFilterListener;

    /**
     * Full option list per category, with the "all" entry at index 0. The same OptionItem objects
     * are placed into mItemsToDraw on expand, so a checked flag changed here shows in the drawn
     * rows.
     */
    Map<CategorySection, List<OptionItem>> sectionListMap = new HashMap<>();
    private Map<CategorySection, HeaderItem> headerItemsMap = new HashMap<>();
    /**
     * Holds HeaderItem and OptionItem objects only; getItemCount adds one for the footer.
     */
    private List<Object> mItemsToDraw = new ArrayList<>();

    public FilterStumbleAdapter setTagsSelected(List<Tag> tagsSelected) {
        this.tagsSelected = tagsSelected;
        // The footer's adapter position equals mItemsToDraw.size(), so this rebinds only the
        // footer with the new tags.
        if (mItemsToDraw != null)
            notifyItemChanged(mItemsToDraw.size());
        return this;
    }

    public interface OnClickFilterListener {
        void onClickFilterListener();
    }

    public FilterStumbleAdapter setOnClickFilterListener(OnClickFilterListener onClickFilterListener) {
        this.onClickFilterListener = onClickFilterListener;
        return this;
    }

    public Integer getAgeFrom() {
        return ageFrom;
    }

    public Integer getRadiusSelected() {
        return radiusSelected;
    }

    public Integer getAgeTo() {
        return ageTo;
    }

    public Map<CategorySection, List<OptionItem>> getSectionListMap() {
        return sectionListMap;
    }

    /**
     * Each value is applied only when non-null and within bounds: radius at most SEARCH_RANGE_MAX,
     * ageFrom strictly above AGE_MIN, ageTo strictly below AGE_MAX. Otherwise the field keeps its
     * current value; for example, an ageFrom equal to AGE_MIN is ignored.
     */
    public void setInfoFooter(Integer radiusSelected, Integer ageFrom, Integer ageTo) {
        if (radiusSelected != null)
            if (radiusSelected <= SEARCH_RANGE_MAX)
                this.radiusSelected = radiusSelected;
        if (ageFrom != null)
            if (ageFrom > AGE_MIN)
                this.ageFrom = ageFrom;
        if (ageTo != null)
            if (ageTo < AGE_MAX)
                this.ageTo = ageTo;

        notifyDataSetChanged();
    }

    /**
     * Appends only the header, collapsed, so sections are listed in call order. optionItems must
     * be non-empty, because the first iterator.next() throws on an empty list. Index 0 must be the
     * "all" entry.
     */
    public void addSection(CategorySection category, String title, List<OptionItem> optionItems) {
        HeaderItem mHeaderItem = new HeaderItem(category, title);
        mHeaderItem.setHide(true);
        mItemsToDraw.add(mHeaderItem);
        // the first entry is the "all" option and is not counted
        Iterator<OptionItem> iterator = optionItems.iterator();
        iterator.next();
        while (iterator.hasNext()) {
            if (iterator.next().checked)
                mHeaderItem.optionsSelectedQty++;
        }
        headerItemsMap.put(category, mHeaderItem);
        this.sectionListMap.put(category, optionItems);
        // Example: four items with items 1 to 3 checked gives a count of 3, which equals 4 - 1, so
        // the "all" entry is checked too.
        if (mHeaderItem.optionsSelectedQty == sectionListMap.get(category).size() - 1) {
            sectionListMap.get(category).get(0).checked = true;
        }
    }

    /**
     * Sets the hide flag on every option of the category; OptionViewHolder turns a hidden option
     * into a GONE checkbox.
     */
    private void hideSection(CategorySection category, boolean hide) {
        for (OptionItem option : sectionListMap.get(category)) {
            option.hide = hide;
        }
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case OPTION_HEADER_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_header_filter_option, parent, false);
                return new HeaderViewHolder(view);
            case OPTION_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_option_check, parent, false);
                return new OptionViewHolder(view);
            case FOOTER_TYPE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_footer_filter_stumble, parent, false);
                return new FooterViewHolder(view);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * pos is the header's position. OptionItem does not override equals, so removeAll drops these
     * exact objects. The range notified assumes they sit right after the header.
     */
    private void removeOptionFromSection(CategorySection category, int pos) {
        List<OptionItem> options = sectionListMap.get(category);
        mItemsToDraw.removeAll(options);
        notifyItemRangeRemoved(pos + 1, options.size());
    }

    /**
     * Inserts the section's options directly after the header at pos.
     */
    private void addOptionsSection(CategorySection category, int pos) {
        List<OptionItem> options = sectionListMap.get(category);
        mItemsToDraw.addAll(pos + 1, options);
        notifyItemRangeInserted(pos + 1, options.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Must be checked before get(), which would throw for the footer position.
        if (position == mItemsToDraw.size())
            return FOOTER_TYPE;
        if (mItemsToDraw.get(position) instanceof HeaderItem)
            return OPTION_HEADER_TYPE;
        else
            return OPTION_TYPE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Dispatches on getItemViewType, so each cast matches the holder that onCreateViewHolder
        // built for that type.
        switch (getItemViewType(position)) {
            case OPTION_HEADER_TYPE:
                ((HeaderViewHolder) holder).bindItem((HeaderItem) mItemsToDraw.get(position));
                break;
            case OPTION_TYPE:
                ((OptionViewHolder) holder).bindItem((OptionItem) mItemsToDraw.get(position));
                break;
            case FOOTER_TYPE:
                ((FooterViewHolder) holder).bindItem(tagsSelected);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItemsToDraw.size() + 1;
    }

    /**
     * Inner (non-static) so holders can read and change the adapter's fields and call its notify
     * methods.
     */
    public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindItem(T object);
    }

    /**
     * hide true means the section is collapsed. optionsSelectedQty counts checked options, not
     * counting the "all" entry.
     */
    public class HeaderItem {

        private boolean hide;
        private String title;
        private CategorySection categorySection;
        private int optionsSelectedQty = 0;

        public HeaderItem(CategorySection categorySection, String title) {
            this.categorySection = categorySection;
            this.title = title;
        }

        public void setHide(boolean hide) {
            this.hide = hide;
        }

        public boolean isHide() {
            return hide;
        }
    }

    public class HeaderViewHolder extends BaseViewHolder<HeaderItem> {


        private TextView tvInfo;
        private TextView mTitle;
        private View headerLayout;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.mTitle);
            headerLayout = itemView.findViewById(R.id.headerLayout);
            tvInfo = itemView.findViewById(R.id.tvInfo);
        }

        @Override
        public void bindItem(HeaderItem item) {
            mTitle.setText(item.title);
            // When collapsed, shows a down arrow and a summary: the "add" string if nothing is
            // selected, else the first checked name plus " +N" for the others. Example: 3 selected
            // with the first being X gives "X +2".
            if (item.isHide()) {
                tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                tvInfo.setText(item.optionsSelectedQty == 0 ? itemView.getResources().getString(R.string.add) :
                        getOneCheckedOption(sectionListMap.get(item.categorySection)) + (item.optionsSelectedQty == 1 ? "" : " +" + String.valueOf(item.optionsSelectedQty - 1)));
            } else {
                tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
                tvInfo.setText("");
            }

            // Rebinds the header so its arrow and summary follow the new state, then toggles hide
            // and removes or inserts the option rows after the header's current position.
            headerLayout.setOnClickListener(v -> {
                notifyItemChanged(getAdapterPosition());
                item.setHide(!item.isHide());
                if (item.isHide())
                    removeOptionFromSection(item.categorySection, getAdapterPosition());
                else addOptionsSection(item.categorySection, getAdapterPosition());
            });
        }

        /**
         * Starts at index 1 to skip the "all" entry; returns "" when nothing after it is checked.
         */
        private String getOneCheckedOption(List<OptionItem> list) {
            for (int i = 1; i < list.size(); i++) {
                if (list.get(i).checked) {
                    return list.get(i).option;
                }
            }
            return "";
        }
    }

    public class FooterViewHolder extends BaseViewHolder<List<Tag>> {

        TextView tvSearchRange;
        TextView tvAge;
        View mTagOptions;
        TextView mTitle;
        TextView mTagsSelected;
        RangeBar seekBarRangeAge;
        RangeBar seekBarMiles;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.mTitle);
            mTagOptions = itemView.findViewById(R.id.mTagOptions);
            mTagsSelected = itemView.findViewById(R.id.mTagsSelected);
            tvSearchRange = itemView.findViewById(R.id.tvSearchRange);
            tvAge = itemView.findViewById(R.id.tvAge);
            seekBarRangeAge = itemView.findViewById(R.id.seekBarRangeAge);
            seekBarMiles = itemView.findViewById(R.id.seekBarMiles);
            // The right pin's string value becomes radiusSelected. The label reads "max" at
            // SEARCH_RANGE_MAX, "1 mile" at 1, and "N miles" otherwise.
            seekBarMiles.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> {
                radiusSelected = Integer.valueOf(rightPinValue);
                tvSearchRange.setText(radiusSelected.equals(SEARCH_RANGE_MAX) ? "max" : (rightPinValue + (radiusSelected.equals(1) ? " mile" : " miles")));
            });

            // Both pins are written back so getAgeFrom and getAgeTo return the range chosen on
            // screen.
            seekBarRangeAge.setOnRangeBarChangeListener((rangeBar, leftPinIndex, rightPinIndex, leftPinValue, rightPinValue) -> {
                ageTo = Integer.valueOf(rightPinValue);
                ageFrom = Integer.valueOf(leftPinValue);
                tvAge.setText(leftPinValue + "-" + rightPinValue);
            });

            // setOnClickFilterListener must have been called before the tag area is tapped,
            // because the listener is not null-checked.
            mTagOptions.setOnClickListener(v -> onClickFilterListener.onClickFilterListener());
            // The pins are set from the adapter fields when the holder is created and on each
            // bind, so values set later through setInfoFooter reach an existing footer.
            seekBarMiles.setRangePinsByIndices(0, radiusSelected);
            seekBarRangeAge.setRangePinsByValue(ageFrom.floatValue(), ageTo.floatValue());
        }

        @Override
        public void bindItem(List<Tag> tags) {
            mTagsSelected.setText(setTags(tags));
            seekBarMiles.setRangePinsByIndices(0, radiusSelected);
            seekBarRangeAge.setRangePinsByValue(ageFrom.floatValue(), ageTo.floatValue());
            // Replaces the label with "max" when the right pin reads SEARCH_RANGE_MAX, because
            // setting pins here does not update tvSearchRange itself.
            if (String.valueOf(SEARCH_RANGE_MAX).equals(seekBarMiles.getRightPinValue())) tvSearchRange.setText("max");

        }

        /**
         * Joins at most four tag names with commas and adds " +N" for the rest. Example: six tags
         * A to F gives "A, B, C, D +2". An empty list gives the "add" string.
         */
        private String setTags(List<Tag> tags) {
            String text = null;
            if (!tags.isEmpty()) {
                text = tags.get(0).getName();
                int len = 1;
                // i and len advance together, so tags.get(len) is tags.get(i). The loop stops
                // after four names or at the end of the list.
                for (int i = 1; i < 4 && tags.size() > i && tags.size() > 1; i++, len++) {
                    text = text.concat(", " + tags.get(len).getName());
                }
                if (tags.size() - len > 0) {
                    String more = " +" + String.valueOf(tags.size() - len);
                    text = text.concat(more);
                }
            }
            if (text == null) return itemView.getResources().getString(R.string.add);
            return text;
        }
    }

    public class OptionViewHolder extends BaseViewHolder<OptionItem> {

        CheckBox mOption;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            mOption = itemView.findViewById(R.id.mOption);
        }

        @Override
        public void bindItem(OptionItem item) {
            mOption.setChecked(item.checked);
            mOption.setText(item.option);
            mOption.setVisibility(item.hide ? View.GONE : View.VISIBLE);
            // Any previous subscription is disposed first. With no scheduler the chain runs at
            // once on the click thread. It looks up the section's header, and any error, such as a
            // category without a header, is only logged.
            mOption.setOnClickListener(v -> {
                if (disposable != null) disposable.dispose();
                disposable = Observable.just(item)
                        .map(optItem -> headerItemsMap.get(item.getCategorySection()))
                        .subscribe(headerItem -> {
                            item.checked = !item.checked;
                            final boolean checked = item.checked;
                            // The "all" entry sets every option in the section, itself included,
                            // and the count becomes size - 1 or 0. Example: a section of 5 gives 4
                            // or 0.
                            if (item.profileOption.getId().equals(ID_OPTION_ALL)) {
                                for (OptionItem option : sectionListMap.get(item.getCategorySection()))
                                    option.setChecked(checked);
                                headerItem.optionsSelectedQty = checked ? sectionListMap.get(item.getCategorySection()).size() - 1 : 0;
                            } else if (checked) {
                                headerItem.optionsSelectedQty++;
                                if (headerItem.optionsSelectedQty == sectionListMap.get(item.getCategorySection()).size() - 1) {
                                    sectionListMap.get(item.getCategorySection()).get(0).setChecked(true);
                                }
                            } else {
                                // Unchecking any regular option unchecks the "all" entry as well.
                                headerItem.optionsSelectedQty--;
                                sectionListMap.get(item.getCategorySection()).get(0).setChecked(false);
                            }
                            // Rebinds every row so the checkboxes and the header summary show the
                            // new counts.
                            notifyDataSetChanged();
                        }, throwable -> Log.e(FilterStumbleAdapter.class.getSimpleName().toUpperCase(), throwable.toString()));
            });
        }
    }

    /**
     * The label is taken from the profile option's name at construction, and hide starts false.
     */
    public static class OptionItem {

        private ProfileOption profileOption;
        private CategorySection categorySection;
        private boolean checked;
        private boolean hide;
        private String option;

        public OptionItem setChecked(boolean checked) {
            this.checked = checked;
            return this;
        }

        public OptionItem(CategorySection categorySection, ProfileOption profileOption) {
            this.categorySection = categorySection;
            this.profileOption = profileOption;
            this.hide = false;
            this.option = profileOption.getName();
        }

        public CategorySection getCategorySection() {
            return categorySection;
        }

        public boolean isChecked() {
            return checked;
        }

        public ProfileOption getProfileOption() {
            return profileOption;
        }
    }

    /**
     * Each category carries an apiName string and a display title string.
     */
    public enum CategorySection {
        GENDER("Gender", "Gender"),
        RELATIONSHIP_STATUS("Looking for", "Relationship Status"),
        SEXUAL_ORIENTATION("Sexual orientation", "Sexual orientation"),
        KINKI_SIDE("Kinky side", "Kinki Side"),
        ETHNICITY("Ethnicity", "Ethnicity"),
        NATIONALITY("Nationality", "Nationality");

        CategorySection(String apiName, String title) {
            this.apiName = apiName;
            this.title = title;
        }

        private String apiName;
        private String title;

        public String getApiName() {
            return apiName;
        }

        public String getTitle() {
            return title;
        }
    }

}
