package shared.util;

/**
 * Negierte Form des IDeltaListeners, die nur den Observer
 * existieren lässt, ohne ihn zu implementieren.
 */
public class NullDeltaListener implements IDeltaListener {
    
    private static NullDeltaListener soleInstance;

    static {
        soleInstance = new NullDeltaListener();
    }
    
    public static NullDeltaListener getSoleInstance() {
        return soleInstance;
    }
    
    @Override
    public void add(DeltaEvent e) {
        
    }
    
    @Override
    public void remove(DeltaEvent e) {
        
    }
    
}
