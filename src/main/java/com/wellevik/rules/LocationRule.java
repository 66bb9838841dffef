/*
 * Rule that holds, under the IN operator, when the latest location lies inside any of the listed
 * circles; any other operator yields false.
 */
package com.wellevik.rules;

import android.location.Location;

import com.wellevik.models.GeoCircle;

import java.util.List;

public class LocationRule extends SimpleRule<Location, List<GeoCircle>> {

    public LocationRule(Property<Location> property, Operator operator, List<GeoCircle> value) {
        super(property, operator, value);
    }

    @Override
    public boolean isSatisfied() {
        if (getOperator() == Operator.IN) {
            final Location propertyValue = getProperty().getValue();
            final List<GeoCircle> ruleValue = getValue();
            // One scratch Location is reused for every circle center, with its coordinates
            // overwritten on each iteration.
            final Location circleCenter = new Location("PMA");

            for (GeoCircle geoCircle : ruleValue) {
                circleCenter.setLatitude(geoCircle.getLatitude());
                circleCenter.setLongitude(geoCircle.getLongitude());
                final float distanceInMeters = propertyValue.distanceTo(circleCenter);

                // distanceTo returns metres, so the radius is treated as metres; the check is
                // strict, so a point exactly on the edge counts as outside.
                if (distanceInMeters < geoCircle.getRadius()) {
                    return true;
                }
            }
        }

        return false;
    }
}
