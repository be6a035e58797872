/*
 * Groups integer-coded enums. Each one pairs its constants with a fixed int code, which getValue
 * returns and a static switch lookup maps back to a constant. The lookups differ on unknown codes.
 * Some fall back to a catch-all constant (GENERIC, UNKNOWN, Ingen, TEXT, VAREFORBRUG, ALLE or
 * ALL), and others return null, so callers of those must check. The codes are not ordinals: most
 * enums skip values, and some declare constants out of numeric order. Store and compare getValue,
 * never ordinal() or declaration order.
 */
package dk.telravio.android.fwk;

public class LMEnumUtils {

    /**
     * Codes run in steps of ten, with 999 for ErrorShowSummary. CantAddConsumptionToJob(110) is
     * declared before GENERIC(100), so ordinal order does not follow code order here.
     */
    public enum ErrorCodeGeneric {
        OK(0),
        StockAlreadyExist(10),
        StockDoesNotExist(20),
        ForcedProjectNoButNoProjectNoGiven(30),
        NoLines(40),
        NoValidLines(50),
        JobNotExist(60),
        ConsumptionForJobAlreadyCreated(70),
        FavoritCreateWithFailedLine(80),
        FavoritListAlreadyExist(90),
        CantAddConsumptionToJob(110),
        /**
         * GENERIC is both the constant for code 100 and the result the lookup gives for any
         * unknown code.
         */
        GENERIC(100),
        ErrorShowSummary(999);

        /**
         * Set only by the constructor, and no setter is shown, so each constant keeps the code it
         * was declared with.
         */
        private int value;

        ErrorCodeGeneric(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code without a case, e.g. 120 or -1, maps to GENERIC, so this never returns null.
         * After mapping, such a code cannot be told apart from a real 100. A new constant needs
         * both a declaration and a case here, or its code will come back as GENERIC.
         */
        public static ErrorCodeGeneric getErrorCodeGenericEnumFromInt(int value) {
            switch (value) {
                case 0:
                    return OK;
                case 10:
                    return StockAlreadyExist;
                case 20:
                    return StockDoesNotExist;
                case 30:
                    return ForcedProjectNoButNoProjectNoGiven;
                case 40:
                    return NoLines;
                case 50:
                    return NoValidLines;
                case 60:
                    return JobNotExist;
                case 70:
                    return ConsumptionForJobAlreadyCreated;
                case 80:
                    return FavoritCreateWithFailedLine;
                case 90:
                    return FavoritListAlreadyExist;
                case 110:
                    return CantAddConsumptionToJob;
                case 100:
                    return GENERIC;
                case 999:
                    return ErrorShowSummary;
                default:
                    return GENERIC;
            }
        }
    }

    /**
     * Line-level codes form their own space. 0 and 100 mean OK and GENERIC as in ErrorCodeGeneric,
     * but 10 means CHECKHEADER here, not StockAlreadyExist, so never convert between the two enums
     * by int.
     */
    public enum ErrorCodeGenericLine{
        OK(0),
        CHECKHEADER(10),
        LINENOTFOUNDINSTOCK(20),
        PRODUCTNOTFOUND(30),
        OBSOLETEPRODUCT(40),
        GENERIC(100),
        OBSLINE(500);

        private int value;

        ErrorCodeGenericLine(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlisted codes fall back to GENERIC. For example, 50 (NoValidLines in the header-level
         * enum) becomes GENERIC here.
         */
        public static ErrorCodeGenericLine getErrorCodeGenericLineEnumFromInt(int value) {
            switch (value) {
                case 0:
                    return OK;
                case 10:
                    return CHECKHEADER;
                case 20:
                    return LINENOTFOUNDINSTOCK;
                case 30:
                    return PRODUCTNOTFOUND;
                case 40:
                    return OBSOLETEPRODUCT;
                case 100:
                    return GENERIC;
                case 500:
                    return OBSLINE;
                default:
                    return GENERIC;
            }
        }
    }

    /**
     * The codes give the display order of the opening-hour and phone-hour rows, with 0 reserved
     * for UNKNOWN.
     */
    public enum DisplayOrderOpeningHours{
        UNKNOWN(0),
        OPENINGMONTHU(10),
        OPENINGFRIDAY(20),
        PHONEMONTHU(30),
        PHONEFRIDAY(40);

        private int value;

        DisplayOrderOpeningHours(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Both 0 and any unlisted code give UNKNOWN, so the result is never null.
         */
        public static DisplayOrderOpeningHours getOpeningHoursEnumFromInt(int value) {
            switch (value) {
                case 0:
                    return UNKNOWN;
                case 10:
                    return OPENINGMONTHU;
                case 20:
                    return OPENINGFRIDAY;
                case 30:
                    return PHONEMONTHU;
                case 40:
                    return PHONEFRIDAY;
                default:
                    return UNKNOWN;
            }
        }
    }

    /**
     * A smaller, separate error-code space in hundreds. Its GENERIC shares code 100 with the other
     * error enums, but 200 and 300 exist only here.
     */
    public enum ErrorCode{
        OK(0),
        GENERIC(100),
        FAVORITLISTENAMECONFLICT(200),
        LAGERLINIEIKKEFUNDET(300);

        private int value;
        ErrorCode(int value){
            this.value=value;
        }

        public int getValue() {
            return value;
        }

        /**
         * There is no default label. An unmatched code falls out of the switch to the final
         * return, which gives the same GENERIC fallback as a default would.
         */
        public static ErrorCode getErrorCodeFromInt(int value){
            switch (value){
                case 0:
                    return OK;
                case 100:
                    return GENERIC;
                case 200:
                    return FAVORITLISTENAMECONFLICT;
                case 300:
                    return LAGERLINIEIKKEFUNDET;
            }
            return GENERIC;
        }
    }

    /**
     * Ingen doubles as the fallback stock type, so an unknown stored code reads back as Ingen
     * rather than failing.
     */
    public enum StockTypes {
        MaxMin(0),
        VMI2BOX(10),
        Ingen(100);

        private int value;

        StockTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * For example, 5 or 50 give Ingen, the same as the real code 100.
         */
        public static StockTypes getStockTypeFromInt(int value) {
            switch (value) {
                case 0:
                    return MaxMin;
                case 10:
                    return VMI2BOX;
                case 100:
                    return Ingen;
                default:
                    return Ingen;
            }
        }
    }

    /**
     * Codes 0 to 5 are consecutive and Ingen sits at 10, so 6 to 9 have no constant.
     */
    public enum RegTypes {
        Ordre(0),
        Forbrug(1),
        Lager(2),
        Tilbud(3),
        Favoritliste(4),
        Job(5),
        Ingen(10);

        private int value;
        RegTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        /**
         * Codes 6 to 9 and every other unlisted value fall back to Ingen.
         */
        public static RegTypes getRegTypeFromInt(int value) {
            switch (value) {
                case 0:
                    return Ordre;
                case 1:
                    return Forbrug;
                case 2:
                    return Lager;
                case 3:
                    return Tilbud;
                case 4:
                    return Favoritliste;
                case 5:
                    return Job;
                default:
                    return Ingen;
            }
        }

        /**
         * Maps a constant's name back to its code without regard to case: "forbrug" and "FORBRUG"
         * both give 1. A null pName throws NullPointerException at the first toUpperCase. The
         * returned numbers are written out again rather than read from getValue, so changing a
         * constructor argument also means changing the matching return here.
         */
        public static int getIntFromRegType(String pName) {
            if (pName.toUpperCase().equals(Ordre.name().toUpperCase()))
                return 0;

            if (pName.toUpperCase().equals(Forbrug.name().toUpperCase()))
                return 1;

            if (pName.toUpperCase().equals(Lager.name().toUpperCase()))
                return 2;

            if (pName.toUpperCase().equals(Tilbud.name().toUpperCase()))
                return 3;

            if (pName.toUpperCase().equals(Favoritliste.name().toUpperCase()))
                return 4;

            if (pName.toUpperCase().equals(Job.name().toUpperCase()))
                return 5;

            // Ingen and any unknown name
            return 10;
        }
    }

    /**
     * @use Keyboard Layout (NUMBERS, ADDMINUSNUMBERS, EMAIL or TEXT)
     */
    public enum KeyboardLayout {
        /**
         * Codes match the declaration positions 0 to 3.
         */
        NUMBERS(0),
        ADDMINUSNUMBERS(1),
        EMAIL(2),
        TEXT(3);

        private int value;

        KeyboardLayout(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any code outside 0 to 3 falls back to TEXT, the least restrictive layout.
         */
        public static KeyboardLayout getGetKeyBoardLayoutFromInt(int value) {
            switch (value) {
                case 0:
                    return NUMBERS;
                case 1:
                    return ADDMINUSNUMBERS;
                case 2:
                    return EMAIL;
                case 3:
                    return TEXT;
                default:
                    return TEXT;
            }
        }
    }

    /**
     * VIDEO takes 4 and no constant has 3, so the codes look like bit flags even though the lookup
     * only accepts single values.
     */
    public enum MobilMediaFileTypes{
        UKENDT(0),
        BILLED(1),
        LYD(2),
        VIDEO(4);

        private int value;

        MobilMediaFileTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlisted codes return null. This includes 3 and combined values such as 5 (BILLED plus
         * VIDEO), so callers must handle null.
         */
        public static MobilMediaFileTypes getMobilMediaFileTypeFromInt(int value) {
            switch (value) {
                case 0:
                    return UKENDT;
                case 1:
                    return BILLED;
                case 2:
                    return LYD;
                case 4:
                    return VIDEO;
                default:
                    return null;
            }
        }
    }

    /**
     * Codes equal the declaration positions 0 to 4.
     */
    public enum WorkDetailTabs{
        INFO(0),
        NOTER(1),
        FORBRUG(2),
        SKS(3),
        CHOISES(4);

        private int value;

        WorkDetailTabs(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * A code outside 0 to 4 returns null rather than a default tab.
         */
        public static WorkDetailTabs getWorkDetailTabFromInt(int value) {
            switch (value) {
                case 0:
                    return INFO;
                case 1:
                    return NOTER;
                case 2:
                    return FORBRUG;
                case 3:
                    return SKS;
                case 4:
                    return CHOISES;
                default:
                    return null;
            }
        }
    }

    /**
     * Codes 0, 1 and 2 name the create, update and delete actions for a consumption record.
     */
    public enum WorkConsumtionRecordActionType{
        OPRET(0),
        OPDATER(1),
        SLET(2);


        private int value;

        WorkConsumtionRecordActionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any other code returns null, so an unknown action is not mapped to any of the three.
         */
        public static WorkConsumtionRecordActionType getWorkConsumtionRecordActionTypeFromInt(int value) {
            switch (value) {
                case 0:
                    return OPRET;
                case 1:
                    return OPDATER;
                case 2:
                    return SLET;
                default:
                    return null;
            }
        }
    }

    /**
     * The type of a single consumption line. Here VAREFORBRUG is 0 and YDELSE is 1.
     */
    public enum ForbrugsTypeForLinie{
        VAREFORBRUG(0),
        YDELSE(1);


        private int value;

        ForbrugsTypeForLinie(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to VAREFORBRUG, so a line always gets a type.
         */
        public static ForbrugsTypeForLinie getForbrugsTypeForLineFromInt(int value) {
            switch (value) {
                case 0:
                    return VAREFORBRUG;
                case 1:
                    return YDELSE;
                default:
                    return VAREFORBRUG;
            }
        }
    }

    /**
     * A filter over line types. 0 is ALLE, so VAREFORBRUG is 1 and YDELSE is 2 here, one higher
     * than in ForbrugsTypeForLinie. Convert between the two by constant, not by int.
     */
    public enum ForbrugsTypeFilter{
        ALLE(0),
        VAREFORBRUG(1),
        YDELSE(2);

        private int value;

        ForbrugsTypeFilter(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown codes fall back to ALLE, which means no filtering.
         */
        public static ForbrugsTypeFilter getForbrugsTypeFromInt(int value) {
            switch (value) {
                case 0:
                    return ALLE;
                case 1:
                    return VAREFORBRUG;
                case 2:
                    return YDELSE;
                default:
                    return ALLE;
            }
        }
    }

    /**
     * Codes step by ten from 10 to 360. FORBRUGLINIE takes 65, between FORBRUG and
     * KUNDEREKVISIONSNR, and no constant has 0.
     */
    public enum WorkDetailAllowChange{
        ARBEJDSSEDDELNAVN(10),
        STATUS(20),
        START(30),
        SLUT(40),
        LAGERID(50),
        FORBRUG(60),
        FORBRUGLINIE(65),
        KUNDEREKVISIONSNR(70),
        ANDET(80),
        AFSLUTSKS(90),
        MEDIAFILER(100),
        ADMJOBNR(110),
        ADRESSE1(120),
        ADRESSE2(130),
        BESKRIVELSE(140),
        BYNAVN(150),
        EJFAKTURERBAR(160),
        EMAIL(170),
        FORSINKET(180),
        JOBGUID(190),
        JOBID(200),
        KONTAKT(210),
        KUNDEKONTONR(220),
        KUNDENAVN(230),
        LAGERNAVN(240),
        MONTORID(250),
        MONTORNAVN(260),
        ONSKETSTARTDATO(270),
        OPRETTETAFLABEL(280),
        POSTNR(290),
        PROJEKTID(300),
        PROJEKTNAVN(310),
        SAGSNR(320),
        SKSTVUNGEN(330),
        SKSEDIT(340),
        TLF(350),
        VIGTIGT(360)
        ;

        private int value;

        WorkDetailAllowChange(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unlisted codes, 0 among them, return null, so callers must check before using the
         * result.
         */
        public static WorkDetailAllowChange getWorkDetailAllowChangeFromInt(int value) {
            switch (value) {
                case 10:
                    return ARBEJDSSEDDELNAVN;
                case 20:
                    return STATUS;
                case 30:
                    return START;
                case 40:
                    return SLUT;
                case 50:
                    return LAGERID;
                case 60:
                    return FORBRUG;
                case 65:
                    return FORBRUGLINIE;
                case 70:
                    return KUNDEREKVISIONSNR;
                case 80:
                    return ANDET;
                case 90:
                    return AFSLUTSKS;
                case 100:
                    return MEDIAFILER;
                case 110:
                    return ADMJOBNR;
                case 120:
                    return ADRESSE1;
                case 130:
                    return ADRESSE2;
                case 140:
                    return BESKRIVELSE;
                case 150:
                    return BYNAVN;
                case 160:
                    return EJFAKTURERBAR;
                case 170:
                    return EMAIL;
                case 180:
                    return FORSINKET;
                case 190:
                    return JOBGUID;
                case 200:
                    return JOBID;
                case 210:
                    return KONTAKT;
                case 220:
                    return KUNDEKONTONR;
                case 230:
                    return KUNDENAVN;
                case 240:
                    return LAGERNAVN;
                case 250:
                    return MONTORID;
                case 260:
                    return MONTORNAVN;
                case 270:
                    return ONSKETSTARTDATO;
                case 280:
                    return OPRETTETAFLABEL;
                case 290:
                    return POSTNR;
                case 300:
                    return PROJEKTID;
                case 310:
                    return PROJEKTNAVN;
                case 320:
                    return SAGSNR;
                case 330:
                    return SKSTVUNGEN;
                case 340:
                    return SKSEDIT;
                case 350:
                    return TLF;
                case 360:
                    return VIGTIGT;
                default:
                    return null;
            }
        }
    }

    /**
     * Declaration order differs from code order: OPRETTET(100) comes before NYT(10). Status
     * progression therefore has to be compared by getValue, for example PAABEGYNDTE 145 < PAUSE
     * 147 < AFSLUTTET 150.
     */
    public enum GroupStatus{
        OPRETTES(0),
        OPRETTET(100),
        NYT(10),
        AFVISTE(130),
        ACCEPTEREDE(140),
        PAABEGYNDTE(145),
        PAUSE(147),
        AFSLUTTET(150),
        FAKTURERET(160),
        PULJE(180);

        private int value;

        GroupStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Only the ten listed codes map to a constant, and anything else, e.g. 120, gives null.
         */
        public static GroupStatus getWorkGroupTypeFromInt(int value) {
            switch (value) {
                case 0:
                    return OPRETTES;
                case 100:
                    return OPRETTET;
                case 10:
                    return NYT;
                case 130:
                    return AFVISTE;
                case 140:
                    return ACCEPTEREDE;
                case 145:
                    return PAABEGYNDTE;
                case 147:
                    return PAUSE;
                case 150:
                    return AFSLUTTET;
                case 160:
                    return FAKTURERET;
                case 180:
                    return PULJE;
                default:
                    return null;
            }
        }
    }

    /**
     * Code 2 is skipped, so ACTIVE is 3 and FINISHED is 4.
     */
    public enum WorkListType{
        ALL(0),
        NEW(1),
        ACTIVE(3),
        FINISHED(4);

        private int value;

        WorkListType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Code 2 and any other unlisted value fall back to ALL.
         */
        public static WorkListType getWorkListTypeFromInt(int value) {
            switch (value) {
                case 0:
                    return ALL;
                case 1:
                    return NEW;
                case 3:
                    return ACTIVE;
                case 4:
                    return FINISHED;
                default:
                    return ALL;
            }
        }
    }

}
