package unnamed;

/** Told the page count once a paged document has loaded. */
public interface OnPageCountListener {
    void onPageCount(int pageCount);
}
