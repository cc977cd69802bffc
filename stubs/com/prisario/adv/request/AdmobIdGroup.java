// Stand-in for the maker's ad kit: the ad unit ids of one ad slot.
package com.prisario.adv.request;

import java.util.ArrayList;
import java.util.List;

public class AdmobIdGroup {
    private final List<String> items = new ArrayList<>();

    public List<String> getItems() {
        return items;
    }
}
