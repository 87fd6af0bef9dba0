/*
 * Enumerates the device commands, each binding an identifying byte code to its own CommandFrame
 * and to a flag that marks it restricted. Callers read the public fields directly, while the
 * CommandType interface reaches only the flag, through isRestricted. Codes are unique but sparse,
 * running from 0 to 109 with gaps. An ordinal equals its code only for the first two constants, so
 * any lookup by code has to compare the code field rather than rely on ordinal().
 */
package app.decode;

import app.device.CommandType;
import app.frame.CommandFrame;

public enum Command implements CommandType {
	/**
	 * Every code is below 128, so each cast to byte keeps the value unchanged and no code turns
	 * negative. Each constant builds its own CommandFrame, so constants given equal frame
	 * arguments, such as the two built from 255, still hold distinct objects.
	 */
	POLECENIE_POLACZ((byte) 0, new CommandFrame(255), false),
	POLECENIE_ROZLACZ((byte) 1, new CommandFrame(255), false),
	POLECENIE_LISTA_POLECEN_NEW((byte) 3, new CommandFrame(254), false),
	POLECENIE_WYSLIJ_WARTOSC_PARAMETRU((byte) 16, new CommandFrame(140), false),
	POLECENIE_WYSLIJ_WARTOSC_NASTAWY((byte) 17, new CommandFrame(80), false),
	POLECENIE_WYSLIJ_ZESTAW_PARAMETROW((byte) 20, new CommandFrame(100), false),
	POLECENIE_WYSLIJ_RAMKE_NASTAW((byte) 22, new CommandFrame(80), false),
	POLECENIE_WYSLIJ_ZESTAW_NASTAW((byte) 23, new CommandFrame(80), false),
	POLECENIE_WYSLIJ_KOLUMNE_MAPY_MNOZNIKA((byte) 24, new CommandFrame(60), false),
	POLECENIE_ODBIERZ_KOLUMNE_MAPY_MNOZNIKA((byte) 25, new CommandFrame(70), false),
	POLECENIE_PRZYWROC_NASTAWY_DOMYSLNE((byte) 26, new CommandFrame(253), false),
	POLECENIE_ODBIERZ_WARTOSC_NASTAWY((byte) 27, new CommandFrame(145), false),
	POLECENIE_WYSLIJ_OPIS_PARAMETRU((byte) 28, new CommandFrame(130), false),
	POLECENIE_WYSLIJ_OPIS_NASTAWY((byte) 29, new CommandFrame(86), false),
	POLECENIE_WYSLIJ_DOSTEPNE_PERYFERIA((byte) 30, new CommandFrame(82), false),
	POLECENIE_WYSLIJ_OPIS_PARAMETROW((byte) 31, new CommandFrame(149), false),
	POLECENIE_WYSLIJ_PARAMETRY_AUTOKALIBRACJI((byte) 32, new CommandFrame(20), false),
	POLECENIE_WYSLIJ_FRAGMENT_MAPY_NEW((byte) 33, new CommandFrame(42), false),
	POLECENIE_ODBIERZ_FRAGMENT_MAPY_NEW((byte) 34, new CommandFrame(62), false),
	POLECENIE_WYSLIJ_OPISY_NASTAW((byte) 35, new CommandFrame(83), false),
	POLECENIE_PRZELACZ_GAZ_BENZYNA((byte) 48, new CommandFrame(200), false),
	POLECENIE_ROZPOCZNIJ_AUTOKALIBRACJE((byte) 49, new CommandFrame(110), false),
	POLECENIE_MAPA_PRZESLANA((byte) 50, new CommandFrame(200), false),
	POLECENIE_PRZESLIJ_DO_1W((byte) 51, new CommandFrame(50), false),
	POLECENIE_ODBLOKUJ_SZYBKIE_ZMIANY_WSKAZANIA((byte) 52, new CommandFrame(160), false),
	POLECENIE_PRZERWIJ_AUTOKALIBRACJE((byte) 53, new CommandFrame(130), false),
	POLECENIE_WYSLIJ_RAPORT_AUTOKALIBRACJI((byte) 54, new CommandFrame(0), false),
	POLECENIE_DIAGNOSTYKA_WTRYSKIWACZY((byte) 55, new CommandFrame(0), false),
	POLECENIE_AUTO_PRZYPISANIE_BANKOW((byte) 56, new CommandFrame(0), false),
	POLECENIE_WYKRYWANIE_POWIAZAN_KANALOW_BG((byte) 57, new CommandFrame(0), false),
	POLECENIE_AUTO_KONFIGURACJA_FPE((byte) 58, new CommandFrame(0), false),
	POLECENIE_WYPALANIE_GAZU((byte) 59, new CommandFrame(0), false),
	POLECENIE_WYSLIJ_LICZBE_USTEREK((byte) 64, new CommandFrame(30), false),
	POLECENIE_WYSLIJ_USTERKI((byte) 65, new CommandFrame(35), false),
	POLECENIE_KASUJ_USTERKI_GAZU((byte) 66, new CommandFrame(32), false),
	POLECENIE_KASUJ_USTERKI_BENZYNY((byte) 67, new CommandFrame(32), false),
	POLECENIE_KASUJ_USTERKI((byte) 68, new CommandFrame(32), false),
	POLECENIE_WYSLIJ_OPIS_USTERKI((byte) 69, new CommandFrame(36), false),
	POLECENIE_WYSLIJ_WPIS_INFO((byte) 70, new CommandFrame(37), false),
	POLECENIE_ODBIERZ_WPIS_INFO((byte) 71, new CommandFrame(38), false),
	POLECENIE_WYSLIJ_HISTORIE_RESETOW((byte) 72, new CommandFrame(10), false),
	POLECENIE_WYSLIJ_WPIS_INFO_NEW((byte) 73, new CommandFrame(34), false),
	POLECENIE_ODBIERZ_WPIS_INFO_NEW((byte) 74, new CommandFrame(0), false),
	POLECENIE_WYSLIJ_INFO_SAMOCHODU((byte) 75, new CommandFrame(0), false),
	POLECENIE_ODBIERZ_INFO_SAMOCHODU((byte) 76, new CommandFrame(0), false),
	POLECENIE_KOMUNIKATY((byte) 77, new CommandFrame(90), false),
	/**
	 * Only four constants pass true for restricted: this one at code 80, the two at codes 83 and
	 * 84, and the last one at 109.
	 */
	POLECENIE_WEJDZ_TRYB_AKTUALIZACJI((byte) 80, new CommandFrame(250), true),
	POLECENIE_INFO_WERSJI_BOOTLOADERA((byte) 81, new CommandFrame(252), false),
	POLECENIE_INFO_WERSJI_FIRMWARE((byte) 82, new CommandFrame(230), false),
	POLECENIE_INFO_O_AKTUALIZACJI((byte) 83, new CommandFrame(180), true),
	POLECENIE_RAMKA_AKTUALIZACYJNA((byte) 84, new CommandFrame(220), true),
	POLECENIE_WEJDZ_SERWIS_STATYCZNY((byte) 96, new CommandFrame(0), false),
	POLECENIE_WYJDZ_Z_TRYBU_SERWISOWEGO((byte) 98, new CommandFrame(0), false),
	POLECENIE_SERWISOWE((byte) 99, new CommandFrame(0), false),
	POLECENIE_WYSLIJ_INFO_UGICLIB((byte) 101, new CommandFrame(0), false),
	POLECENIE_BASIC_TESTS((byte) 102, new CommandFrame(0), false),
	POLECENIE_WYKONAJ_FUNKCJE((byte) 103, new CommandFrame(0), false),
	POLECENIE_IMMOBILISER((byte) 104, new CommandFrame(0), false),
	POLECENIE_WYSLIJ_DANE_OBD((byte) 105, new CommandFrame(99), false),
	POLECENIE_HASLA((byte) 106, new CommandFrame(0), false),
	POLECENIE_REJESTRATOR_CYFROWY((byte) 107, new CommandFrame(98), false),
	POLECENIE_TYMCZASOWY_KONFIG_OBD((byte) 108, new CommandFrame(120), false),
	POLECENIE_KONFIGURACJA_BT((byte) 109, new CommandFrame(140), true);
	
	/**
	 * Identifying byte of the command; no two constants share a value, so it can serve as a lookup
	 * key.
	 */
	public final byte code;
	/**
	 * Assigned once per constant and never replaced; whether the CommandFrame's own contents can
	 * change depends on that class, not on this enum.
	 */
	public final CommandFrame reply;
	public final boolean restricted;
	
	/**
	 * Enum constructors are implicitly private and run once per constant while the enum class
	 * initializes, so these three fields are fixed from then on.
	 */
	Command(final byte code, final CommandFrame reply, final boolean restricted) {
		this.code = code;
		this.reply = reply;
		this.restricted = restricted;
	}
	
	/**
	 * Declared final so that no constant can give itself a body that overrides it; the result is
	 * always the flag passed at construction.
	 */
	@Override
	public final boolean isRestricted() {
		return restricted;
	}
	
}
