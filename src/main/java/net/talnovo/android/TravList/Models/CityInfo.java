/*
 * Holds descriptive facts about a city, read by Gson from capitalised JSON keys such as
 * "OpeningHours" and "Currency", and offers them only through read-only getters.
 */
package net.talnovo.android.TravList.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityInfo implements Serializable {

    /**
     * Every field is a String, including population and emergency numbers, so callers get text and
     * must parse any number themselves.
     */
    @SerializedName("OpeningHours")
    private String openingHours;
    @SerializedName("Currency")
    private String currency;
    @SerializedName("TouristInformation")
    private String touristInformation;
    @SerializedName("Population")
    private String population;
    @SerializedName("EmergencyNumbers")
    private String emergencyNumbers;

    public String getEmergencyNumbers() {
        return emergencyNumbers;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public String getPopulation() {
        return population;
    }

    public String getTouristInformation() {
        return touristInformation;
    }
}
