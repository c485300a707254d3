/*
 * Sorts a byte array and classifies it into a one-byte category code, using a table of ints
 * decoded the same way when the class loads. Each value's rank is its quotient by constants[3], so
 * values with the same quotient count as the same rank. `classifyPattern` checks lengths and rank
 * patterns in a fixed order and returns the code of the first match. Its checks for pairs and
 * consecutive ranks compare neighbours, so they only match input in ascending order, as
 * `sortBytes` produces.
 */
package unnamed;

public final class scoreMemory
{
    
    private static String encodedConstants;
    
    private static int[] constants;
    
    private static int sleepTracker;
    
    
    /**
     * Reads but never changes the array; for example, a length of constants[1] returns
     * constants[0] without looking at any value.
     */
    public static byte classifyPattern(byte[] rankNodes)
    {
        if(sleepTracker!=sleepTracker)
        {

        }
        
        if(rankNodes.length==constants[1])
        {
            return((byte)constants[0]);
        }
       
        // Example: with a divisor d, values 0 to d-1 share rank 0 and values d to 2d-1 share rank
        // 1.
        if(rankNodes.length==constants[2]&&(rankNodes[constants[0]]/constants[3] == rankNodes[constants[1]]/constants[3]))
        {
            return((byte)constants[2]);
        }
        
        if(rankNodes.length==constants[4]&&(rankNodes[constants[0]]/constants[3] == rankNodes[constants[1]]/constants[3] &&rankNodes[constants[1]]/constants[3] == rankNodes[constants[2]]/constants[3]))
        {
            return((byte)constants[4]);
        }
        
        // Pairs of equal rank whose ranks follow each other
        boolean pairRun=constants[0] != 0;
        
        // Only arrays of length constants[5] are tested. A position whose remainder modulo
        // constants[2] equals constants[1] must match the rank before it, and one with remainder
        // zero must be one rank above it.
        if(rankNodes.length==constants[5])
        {           
            pairRun=constants[1] != 0;
            for(int i=constants[1];i<rankNodes.length;i++)
            {
                if(i%constants[2]==constants[1]&&rankNodes[i-constants[1]]/constants[3] != rankNodes[i]/constants[3])
                {
                    pairRun=constants[0] != 0;
                    break;
                }
                if(i%constants[2]==0&&rankNodes[i-constants[1]]/constants[3] != rankNodes[i]/constants[3]-constants[1])
                {
                    pairRun=constants[0] != 0;
                    break;
                }
            }
        }
        if(pairRun)
        {
            return((byte)constants[3]);
        }
        
        boolean longPairRun=constants[0] != 0;
        
        // Runs the same neighbour test for length constants[6], giving constants[7] on success.
        if(rankNodes.length==constants[6])
        {           
            longPairRun=constants[1] != 0;
            for(int i=constants[1];i<rankNodes.length;i++)
            {
                if(i%constants[2]==constants[1]&&rankNodes[i-constants[1]]/constants[3] != rankNodes[i]/constants[3])
                {
                    longPairRun=constants[0] != 0;
                    break;
                }
                if(i%constants[2]==0&&rankNodes[i-constants[1]]/constants[3] != rankNodes[i]/constants[3]-constants[1])
                {
                    longPairRun=constants[0] != 0;
                    break;
                }
            }
        }
        
        
        if(longPairRun)
        {
            return((byte)constants[7]);
        }
        
        
        // Four equal ranks are recognized only when the length equals constants[3].
        if(rankNodes.length==constants[3] && (rankNodes[constants[0]]/constants[3] == rankNodes[constants[1]]/constants[3] &&
			rankNodes[constants[1]]/constants[3] == rankNodes[constants[2]]/constants[3] && 
			rankNodes[constants[2]]/constants[3] == rankNodes[constants[4]]/constants[3]))
        {
            return((byte)constants[5]);
        }
        
        
        // Consecutive ranks, not ending on the excluded rank
        boolean sequence=constants[1] != 0;
        // Arrays shorter than constants[4] can never count as a sequence.
        if(rankNodes.length<constants[4])
        {
            sequence=constants[0] != 0;
        }
        else
        {
            for(int i=constants[1];i<rankNodes.length;i++)
            {
                // Any break between neighbouring ranks returns the fallback code at once, skipping
                // the rest of the checks.
                if(rankNodes[i-constants[1]]/constants[3] != rankNodes[i]/constants[3]-constants[1])
                {	
                    return((byte)constants[8]);
                }
            }					
            // A full run still fails when its last rank equals constants[9].
            sequence = rankNodes[rankNodes.length-constants[1]]/constants[3] != constants[9] ? constants[1] != 0 : constants[0] != 0;
        }
	
        if(sequence) return((byte)constants[1]);
        
        
        
        return((byte)constants[8]);
        
        
    }
    
    private static void initConstants()
    {
        if(sleepTracker!=sleepTracker)
        {
            
        }
        
        // Unpacks four characters into one int, high byte first, exactly as in `PacketHandler4`.
        String encoded = encodedConstants;
        int count = encoded.length() / 4;
        
        constants = new int[count];
        
        // Every four chars pack one int, high byte first
        for(int index = 0;index < count;index++)
        {
            constants[index] = (((int)encoded.charAt(index*4)) << 24) | (((int)encoded.charAt(index*4 + 1)) << 16) | (((int)encoded.charAt(index*4 + 2)) << 8) | ((int)encoded.charAt(index*4 + 3));
        }
    }
    
    private static void loadEncodedConstants(){
        if(sleepTracker!=sleepTracker)
        {
            
        }
        encodedConstants = decodeString(new byte[] {
			});
        
        
    }
    
    
    /**
     * Sorts the caller's array in place in ascending order with O(n²) comparisons; the comparison
     * uses signed bytes, so negative values come before positive ones.
     */
    public static void sortBytes(byte[] rankNodes)
    {
        if(sleepTracker!=sleepTracker)
        {
            
        }
       
        for(int i = constants[0]; i < rankNodes.length-constants[1]; i++)
        {
            for(int j = i+constants[1]; j < rankNodes.length; j++)
            {
                // Swapping whenever the earlier value is larger leaves the smallest remaining
                // value at position i after each outer pass.
                if(rankNodes[i] > rankNodes[j])
                {
                    byte temp = rankNodes[i];
                    rankNodes[i] = rankNodes[j];
                    rankNodes[j] = temp;
                }
            }
        }
    }
    
    
    
    static{
        // Decoding has to come before unpacking, because `initConstants` reads `encodedConstants`.
        loadEncodedConstants();
        initConstants();
        
    }
    
    /**
     * Decodes the bytes and verifies them against the trailing 16-bit big-endian checksum of
     * hash*31 plus each byte; for example, "AB" gives 2081. A mismatch returns the empty string.
     */
    private static String decodeString(byte[] encoded)
    {
        if(sleepTracker!=sleepTracker)
        {
            
        }
         byte[] key = {  };
         int length = encoded.length - 2;
         byte[] decoded = new byte[length];
        
        for(int index = 0;index < length;index++)
        {
            decoded[index] = (byte)( (((int)encoded[index] &0xFF) ^ ((int)(index*0x0d)&0xFF) ^ (((int)key[(index*7+3) & 0x0F]&0xFF))) - (((int)key[index & 0x0F]&0xFF)) & 0xFF);
        }
       
        // The last two bytes hold a checksum of the decoded text
        int hash = 0;
        for(int index = 0;index < length;index++)
        {
            hash = (hash*31 + ((int)decoded[index]&0xFF)) & 0xFFFF;
        }
        
        int expected = ((((int)encoded[length]&0xFF) << 8) | ((int)encoded[length + 1]&0xFF));
         if(hash != expected)
        {
            return "";
        }
        
        try
        {
            return new String(decoded,0,length,"UTF-8");
        }
        catch(Exception e)
        {
            return "";
        }
    }    
}
