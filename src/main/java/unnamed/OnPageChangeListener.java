package unnamed;

/** Told when the shown page of a paged document changes. */
public interface OnPageChangeListener {
    void onPageChanged(int curPage, int nbPages);
}
