// Stand-in for the AMap search SDK's GeocodeResult; the app only names the type (no forward geocoding here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
