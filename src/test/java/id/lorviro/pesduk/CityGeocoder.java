/*
 * Robolectric shadow of Geocoder, turned on per test with @Config(shadows = CityGeocoder.class).
 * It reports a geocoder as present and answers each reverse lookup with one Address at the given
 * coordinates whose sub-admin area is CITY, whatever maxResults is.
 */
package id.lorviro.pesduk;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The device's geocoder for tests: every place lies in one city. */
@Implements(Geocoder.class)
public class CityGeocoder {
    /**
     * Tests compare the screens' location field with this value.
     */
    static final String CITY = "Kota Cimahi";

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setSubAdminArea(CITY);
        List<Address> list = new ArrayList<>();
        list.add(address);
        return list;
    }
}
