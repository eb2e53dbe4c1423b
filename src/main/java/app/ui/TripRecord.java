package app.ui;

import java.util.List;

/**
 * Rekord zjazdu
 */
public class TripRecord {
	
	// Koszty
	private CostInfo cost;
	
	// Załadunek
	private CargoItem load;
	
	// Handel
	private CargoInfo trade;
	
	// Paliwo
	private TrailerInfo fuel;

	// Rozładunek
	private CargoItem unload;
	
	// Awaria
	private BreakdownInfo breakdown;
	
	// Pytania
	private List<QuestionAnswer> questions;
	
	// Załączniki
	private List<Attachment> attachments;

	// Uwagi
	private String notes;

	private String presence;
	
	/**
	 * Metoda zwraca koszty
	 * @return Koszty
	 */
	public CostInfo getCost() {
		return cost;
	}

	/**
	 * Metoda zwraca paliwo
	 * @return Paliwo
	 */
	public TrailerInfo getFuel() {
		return fuel;
	}

	/**
	 * Metoda zwraca załadunek
	 * @return Załadunek
	 */
	public CargoItem getLoad() {
		return load;
	}

	/**
	 * Metoda zwraca awarię
	 * @return Awaria
	 */
	public BreakdownInfo getBreakdown() {
		return breakdown;
	}

	/**
	 * Metoda zwraca handel
	 * @return Handel
	 */
	public CargoInfo getTrade() {
		return trade;
	}

	/**
	 * Returns the stored list itself, not a copy, so any change a caller makes alters this record.
	 */
	public List<Attachment> getAttachments() {
		return attachments;
	}

	/**
	 * Metoda zwraca uwagi
	 * @return Uwagi
	 */
	public String getNotes() {
		return notes;
	}

	public List<QuestionAnswer> getQuestions() {
		return questions;
	}

	public CargoItem getUnload() {
		return unload;
	}

	public String getPresence() {
		return presence;
	}
}
