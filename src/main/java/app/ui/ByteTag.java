package app.ui;

/**
 * Holds one type byte that is fixed at construction.
 */
public class ByteTag {

    // Typ
    private final byte type;
    
    /**
     * Konstruktor parametryczny
     * @param type Typ
     */
    public ByteTag(byte type){
        this.type=type;
    }
    
    /**
     * Metoda zwraca typ
     * @return Typ
     */
    public byte getType(){
        return type;
    }
}
