/*
 * Chooses the bitmap drawn for a vehicle marker and keeps decoded bitmaps in a map the caller
 * supplies, so each drawable is decoded once per map. getCarIcon first applies a per-event icon
 * definition, which can hide the marker or name its own drawable. Otherwise it falls through to
 * getClassificationIcon, which maps the vehicle classification to a fixed drawable. Both methods
 * write to the same cache, keyed by drawable name.
 */
package com.renrovel.mobile_terminal_4.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.ui.DrawableNames;
import valvirel.Vehicle;

import java.util.Map;

public class CarMarker_helper
{
    /**
     * getClassificationIcon uses this to pick a default drawable; truck and refrigeratorTruck
     * share one drawable, and passengerCar and proForma share the fallback.
     */
    public enum Classification {
        mobileDevice,
        passengerCar,
        truck,
        suv,
        van,
        construction_machine,
        agriculturalMachine,
        fuelDispenser,
        refrigeratorTruck,
        trailer,
        refrigeratedTrailer,
        proForma
    }
    public enum DrivingStatus {
        driving,
        stopping,
        standing,
        towingOrFraud,
        noData
    }
    public enum BatteryStatus {
        NA,             //0
        UNKNOWN,        //1
        CHARGING,       //2
        DISCHARGING,    //3
        NOT_CHARGING,   //4
        FULL            //5
    }
    public enum DeviceStatus {
        ALIVE,
        WOUNDED,
        DYING,
        DEAD
    }

    public static Bitmap getCarIcon(Context c, Vehicle vehicle, Map<String, Bitmap> iconCache)
    {
        Bitmap bitmapDefined = null;
        // An icon definition with iconDisplayed false means no marker icon at all, so null is
        // returned before any cache lookup or classification fallback.
        if(vehicle.carEvent.iconDefinition != null && !vehicle.carEvent.iconDefinition.iconDisplayed) return null;
        if(vehicle.carEvent.iconDefinition != null)
        {
            // The iconId is also used as the drawable resource name, so a cache hit here skips
            // resource lookup and decoding.
            bitmapDefined = iconCache.get(vehicle.carEvent.iconDefinition.iconId);
            if(bitmapDefined != null) return bitmapDefined;
            String iconResourceName = vehicle.carEvent.iconDefinition.iconId;
            if(iconResourceName != null && !iconResourceName.isEmpty())
            {
                // Resolves the name to a drawable id in the app's own package at runtime; when no
                // bitmap comes back, control falls through to the classification icon.
                bitmapDefined = BitmapFactory.decodeResource(c.getResources(),
                        c.getResources().getIdentifier(iconResourceName, "drawable", c.getPackageName()));
            }
            if (bitmapDefined != null)
            {
                iconCache.put(vehicle.carEvent.iconDefinition.iconId, bitmapDefined);
                return bitmapDefined;
            }
        }
        // Reached when there is no icon definition, or when the defined icon could not be decoded.
        return getClassificationIcon(c, vehicle.classification, iconCache);
    }
    public static Bitmap getClassificationIcon(Context c, CarMarker_helper.Classification classification, Map<String, Bitmap> iconCache)
    {
        String iconResourceName = DrawableNames.car_1;
        Bitmap bitmapClassification;
        // A null classification throws NullPointerException here, so callers must supply one.
        switch(classification)
        {
            case mobileDevice:
                iconResourceName = DrawableNames.car_18;
                break;

            case truck:
            case refrigeratorTruck:
                iconResourceName = DrawableNames.car_2;
                break;

            case suv:
                iconResourceName = DrawableNames.car_3;
                break;

            case van:
                iconResourceName = DrawableNames.car_5;
                break;

            case construction_machine:
                iconResourceName = DrawableNames.car_20;
                break;

            case agriculturalMachine:
                iconResourceName = DrawableNames.car_22;
                break;

            case fuelDispenser:
                iconResourceName = DrawableNames.car_24;
                break;

            case trailer:
                iconResourceName = DrawableNames.car_25;
                break;

            case refrigeratedTrailer:
                iconResourceName = DrawableNames.car_26;
                break;

            case passengerCar:
            case proForma:
            default:
                iconResourceName = DrawableNames.car_1;
                break;
        }
        // The key is the drawable name, which is the same key space getCarIcon uses for iconId, so
        // a defined icon and a classification icon with equal names share one entry.
        bitmapClassification = iconCache.get(iconResourceName);
        if(bitmapClassification == null)
        {
            // With a null Context nothing is decoded, and null is returned unless the bitmap was
            // already cached; a null result is never cached, so a later call tries again.
            bitmapClassification = c != null && iconResourceName != null && !iconResourceName.isEmpty()
                    ? BitmapFactory.decodeResource(c.getResources(),
                            c.getResources().getIdentifier(iconResourceName, "drawable", c.getPackageName()))
                    : null;
            if (bitmapClassification != null) iconCache.put(iconResourceName, bitmapClassification);
        }
        return bitmapClassification;
    }
}
