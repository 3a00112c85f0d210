// Stand-in for AMap search's com.amap.api.services.geocoder.GeocodeSearch: AMap's geocoding servers can't be
// reached here, so an address is geocoded against the region data (province / city / district with their points)
// of stubs/data/seed.json, the file the replacement backend serves the regions from.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeocodeSearch {

    /** AMap's result code for a search that went through. */
    private static final int CODE_OK = 1000;
    private static final String SEED = "/seed.json";
    private static final String TAG = "GeocodeSearch";

    private static List<Region> regions;

    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** Answers on the main thread with rCode 1000 and the point of the address's region, or an empty list. */
    public void getFromLocationNameAsyn(GeocodeQuery query) {
        List<GeocodeAddress> found = new ArrayList<>();
        Region region = find(query.getLocationName());
        if (region != null) {
            // At most one place here, where AMap may list several matches.
            found.add(new GeocodeAddress(new LatLonPoint(region.lat, region.lng)));
        }
        final GeocodeResult result = new GeocodeResult(found);
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) {
                    l.onGeocodeSearched(result, CODE_OK);
                }
            }
        });
    }

    /**
     * The most specific region the address names. A region counts when its name, or its name without the
     * 省/市/区/县 suffix, appears in the address; of those, the one whose province / city / district chain the
     * address names most wins (so "四川省成都市朝阳路" stays in 成都 and does not go to 北京's 朝阳区), then the
     * one named first in the address ("成都朝阳路": 成都), then the deepest, then the first in the data.
     */
    private static Region find(String address) {
        if (address == null) {
            return null;
        }
        Match match = new Match(address);
        for (Region province : regions()) {
            int provinceNamed = match.consider(province, 0, 1);
            for (Region city : list(province.cities)) {
                int cityNamed = match.consider(city, provinceNamed, 2);
                for (Region district : list(city.districts)) {
                    match.consider(district, cityNamed, 3);
                }
            }
            // municipalities hold their districts directly
            for (Region district : list(province.districts)) {
                match.consider(district, provinceNamed, 3);
            }
        }
        return match.best;
    }

    private static class Match {
        final String address;
        Region best;
        int bestNamed;
        int bestAt;
        int bestDepth;

        Match(String address) {
            this.address = address;
        }

        /** Takes the region if the address names it and it beats the best so far; returns its chain's count. */
        int consider(Region region, int parentsNamed, int depth) {
            int at = indexIn(address, region);
            if (at < 0) {
                return parentsNamed;
            }
            int named = parentsNamed + 1;
            if (named > bestNamed || (named == bestNamed && (at < bestAt || (at == bestAt && depth > bestDepth)))) {
                best = region;
                bestNamed = named;
                bestAt = at;
                bestDepth = depth;
            }
            return named;
        }
    }

    /** Where the address names the region (its name, or its name without the suffix), -1 if it doesn't. */
    private static int indexIn(String address, Region region) {
        String name = region.name;
        if (name == null || name.isEmpty()) {
            return -1;
        }
        int at = address.indexOf(name);
        char last = name.charAt(name.length() - 1);
        if (at < 0 && name.length() > 2 && (last == '省' || last == '市' || last == '区' || last == '县')) {
            at = address.indexOf(name.substring(0, name.length() - 1));
        }
        return at;
    }

    private static List<Region> list(List<Region> regions) {
        return regions == null ? Collections.<Region>emptyList() : regions;
    }

    private static synchronized List<Region> regions() {
        if (regions == null) {
            regions = Collections.emptyList();
            InputStream in = GeocodeSearch.class.getResourceAsStream(SEED);
            if (in == null) {
                Log.e(TAG, SEED + " not on the classpath: no address can be geocoded");
                return regions;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                Seed seed = new Gson().fromJson(reader, Seed.class);
                if (seed != null && seed.regions != null) {
                    regions = seed.regions;
                }
            } catch (Exception e) {
                Log.e(TAG, "can't read " + SEED, e);
            }
        }
        return regions;
    }

    private static class Seed {
        List<Region> regions;
    }

    private static class Region {
        String name;
        double lat;
        double lng;
        List<Region> cities;
        List<Region> districts;
    }
}
