// Stand-in for the search server's forward-geocoding result; the app never asks for one.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
