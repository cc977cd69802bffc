// Stand-in for the maker's ad kit: the ad unit ids by slot name; the stand-in has none.
package com.prisario.adv.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestBuilder {
    public static Map<String, AdmobIdGroup> getAdmobIdGroups() {
        return new LinkedHashMap<>();
    }
}
