// Stand-in for the maker's update kit: told when the news check has new data.
package app.update;

public interface DataChangeListener {
    void onDataChanged();
}
