/*
 * Holds a flat set of public fields with no behaviour: times, distances, speeds, odometer and
 * engine-hour readings, fuel and AdBlue figures, costs, violations, speed and rpm bands, axle
 * loads, stops and GPS quality. Any code can read or write the fields directly. Every field is a
 * boxed number or an object, so each starts as null until assigned, and unboxing one that is still
 * null throws NullPointerException. Money values use the nested immutable Price, which pairs an
 * amount with a currency string.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;

public class RouteAnimationCache {

    /**
     * These time totals are Long, while the band times further down are Integer, so combining them
     * needs widening, and summing many Integer values can overflow int.
     */
    public Long totalTime;
    public Long totalDrivingTime;
    public Long totalStoppingTime;
    public Long totalParkingTime;
    public Long timeAtHome;
    public Long timeAbroad;

    public Double totalDistance;
    public Integer percentOfData;
    public Double distanceAtHome;
    public Double distanceAbroad;

    public Integer maxSpeed;
    public Double averageSpeed;
    public Integer maxRpm;

    /**
     * The paired first/last fields (odometer, engine hours, fuel and AdBlue level, position) are
     * independent, and nothing here checks that a last value is not below its first.
     */
    public Integer firstOdometer;
    public Integer lastOdometer;
    public Double motohours;
    public Double firstMotohours;
    public Double lastMotohours;

    public Double averageConsumption;
    public Double standardConsumption;
    public Double totalFuelConsumptionFromLevel;
    public Double averageFuelConsumptionFromLevel;
    public Double averageTotalConsumption;
    public Integer firstFuelLevel;
    public Integer lastFuelLevel;
    public LatLng firstPosition;
    public LatLng lastPosition;
    public Double fuelConsumption;
    public Double unitFuelConsumption;
    public Double webastoFuelConsumption;
    public Double pouredFuel;
    public Double lossFuel;
    public Double fuelConsumptionFromLevel;
    public Double fuelConsumptionStandard;
    public Double fuelConsumptionTotal;
    public Double fuelConsumptionWhileDriving;
    public Double fuelConsumptionWhileStanding;
    public Integer refueling;
    public Integer losses;
    public Integer frauds;
    /**
     * Costs are kept as Price objects so each amount travels with its currency; nothing ties the
     * currencies of the separate cost fields together.
     */
    public Price totalFuelCostFromLevel;

    public Integer adBlueRefueling;
    public Integer adBluePoured;
    public Integer adBlueLosses;
    public Integer adBlueLoss;
    public Double firstAdBlueLevel;
    public Double lastAdBlueLevel;
    public Integer adBlueConsumption;

    public Price totalFuelCost;
    public Integer refuelingByCostDocs;
    public Integer pouredFuelByCostDocs;
    public Price totalFuelCostByCostDocs;

    public Integer blackouts;

    // нарушения
    public Integer exceedingTheSpeedLimit;
    public Integer exceedingMaximalRpm;

    // Стили вождения
    public Double lowSpeedDistance;
    /**
     * Each band pairs a Double distance with an Integer time; the Treshold fields sit beside them,
     * but no code here uses them to place values into bands.
     */
    public Integer lowSpeedTreshold;
    public Integer lowSpeedTime;

    public Double mediumSpeedDistance;
    public Integer mediumSpeedTreshold;
    public Integer mediumSpeedTime;

    public Double highSpeedDistance;
    public Integer highSpeedTreshold;
    public Integer highSpeedTime;

    public Double overHighSpeedDistance;
    public Integer overHighSpeedTime;

    public Double onIdleRpmDistance;
    public Double onIdleRpmCombustion;
    public Integer onIdleRpmTime;

    public Double onLowRpmDistance;
    public Double onLowRpmCombustion;
    public Integer onLowRpmTime;

    public Double onHighRpmDistance;
    public Double onHighRpmCombustion;
    public Integer onHighRpmTime;

    public Double onCriticalRpmDistance;
    public Double onCriticalRpmCombustion;
    public Integer onCriticalRpmTime;

    public Double onMaximalRpmDistance;
    public Double onMaximalRpmCombustion;
    public Integer onMaximalRpmTime;

    // Загрузка автомобиля
    public Double lowLoadDistance;
    public Double averageAxleLoadsInLowRangeByDistance;
    public Double averageAxleLoadsInLowRangeByFuel;
    public Integer averageAxleLoadsInLowRangeByTime;

    public Double averageAxleLoadsInMediumRangeByDistance;
    public Double averageAxleLoadsInMediumRangeByFuel;
    public Integer averageAxleLoadsInMediumRangeByTime;

    public Double highLoadDistance;
    public Double averageAxleLoadsInHighRangeByDistance;
    public Double averageAxleLoadsInHighRangeByFuel;
    public Integer averageAxleLoadsInHighRangeByTime;

    public Double averageAxleLoads;
    public Integer averageAxleLoadsMediumTreshold;
    public Integer averageAxleLoadsHighTreshold;

    // Остановки
    public Integer numberOfStopsPer100km;

    // GPS Качество
    public Integer gpsQuality;
    public Integer fadingCounter;
    public Double fadingDistance;

    public Integer totalFraudTime;
    public Double totalFraudDistance;

    public Double aggregateFuelConsumption;

    /**
     * Both fields are final and set only by the constructor, and there are no setters, so a Price
     * never changes after it is built.
     */
    public static class Price {
        private final String currency;
        private final double amount;

        /**
         * Arguments come amount first, then currency, the reverse of the field order; nothing is
         * checked, so currency may be null and amount may be negative or NaN.
         */
        public Price(double amount, String currency) {
            this.amount = amount;
            this.currency = currency;
        }

        public String getCurrency() {
            return currency;
        }

        public double getAmount() {
            return amount;
        }
    }
}
