package app.billing;

import java.io.IOException;
import java.io.OutputStream;

final class LzwEncoder {
    
    int bufCount;          // Number of bytes in output buffer
    byte[] accum = new byte[256];
    
    private int width;
    private int height;
    private byte[] pixels;
    private int minCodeSize;

    private int remaining;
    private int pixelIndex;
    
    LzwEncoder(int width, int height, int minCodeSize, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.minCodeSize = Math.max(2, minCodeSize);
    }
    
    private static final int BITS = 12;                       // maximum code width in bits
    private static final int HSIZE = 5003;                    // the hash table size
    
    int hashTable[] = new int [HSIZE];
    int codeTable[] = new int [HSIZE];
    
    int freeEntry  = 0;    // first unused entry
    boolean clearFlag= false;
    
    /**
     * Compress and write the pixel data
     *
     * @param os OutputStream
     * @throws IOException
     */
    final void encode(OutputStream os) throws IOException {
        int fcode;
        int i = 0;
        int c;
        int ent;
        int disp;
        int hsizeReg;
        int hshift;

        // Initial number of bits per code
        initBits = minCodeSize + 1;

        // Write "initial code size" byte
        os.write(minCodeSize);

        // Reset the code grabber.  This will set the pixel stream to the
        // first 8 bit byte.

        remaining = width * height;// reset navigation variables
        pixelIndex = 0;

        // Set up the necessary values
        clearFlag = false;

        // Set up the necessary values
        codeSize     = initBits;
        maxCode      = (1 << codeSize) - 1;

        // Example: minCodeSize 8 gives clear code 256, end code 257, first free code 258 and 9-bit
        // initial codes.
        clearCode = 1 << (minCodeSize);
        endCode = clearCode + 1;
        freeEntry = clearCode + 2;

        bufCount = 0; // clear packet

        // First pixel, or -1 when there is none
        if (remaining == 0) {
            ent = -1;
        } else {
            --remaining;
            ent = pixels[pixelIndex++] & 0xff;
        }

        hshift = 0;
        // Counts doublings of HSIZE until it reaches 65536. 5003 needs four, so hshift ends as 8 -
        // 4 = 4. The index (c << 4) ^ ent then stays below 4096, inside the 5003-slot table.
        for ( fcode = HSIZE; fcode < 65536; fcode *= 2 ) ++hshift;
        hshift = 8 - hshift;                // set hash code range bound

        hsizeReg = HSIZE;
        for ( i = 0; i < hsizeReg; ++i ) hashTable[ i ] = -1;   // clear hash table

        output( os, clearCode );                                  // clear packet, output initial code

        nextContinue:
        while (true) {
            // get the next Pixel, or -1 at the end of the data
            if (remaining == 0) {
                c = -1;
            } else {
                --remaining;
                c = pixels[pixelIndex++] & 0xff;
            }
            if ( c == -1 ) {
                break;
            }
            // The prefix takes the low 12 bits and the pixel the bits above, so each prefix/pixel
            // pair has its own key. An empty slot holds -1, which never equals a key.
            fcode = (c << BITS) + ent;          // generate Pixel code (concat Pixel with prefix)
            i = (c << hshift) ^ ent;            // xor hashing

            if ( hashTable[ i ] == fcode ) {
                ent = codeTable[i];
                continue nextContinue;
            } else if ( hashTable[i] >= 0 ) { // non-empty slot

                // The secondary probe steps back by hsizeReg - i and wraps. At slot 0 that step
                // would equal the table size and revisit the same slot forever, so it becomes 1.
                disp = hsizeReg - i;                // secondary hash
                if ( i == 0 ) disp = 1;

                do {
                    if ( ( i -= disp ) < 0 )    i += hsizeReg;
                    if ( hashTable[ i ] == fcode ) {
                        ent = codeTable[i];
                        continue nextContinue;
                    };
                } while ( hashTable[ i ] >= 0 );
            }

            output( os, ent );
            ent = c;

            // At 4096 codes the dictionary is full. Emit a clear code, empty the table and restart
            // codes after the end code. clearFlag makes output() drop back to initBits once the
            // clear code is written.
            if ( (freeEntry) < 1 << BITS ) {
                codeTable[ i ] = freeEntry++; // code -> hashtable
                hashTable[ i ] = fcode;
            } else {
                for ( i = 0; i < hsizeReg; ++i ) hashTable[i] = -1;
                freeEntry = clearCode + 2;
                clearFlag = true;
                output( os, clearCode );
            }
        }

        // Output the final code
        output( os, ent );
        output( os, endCode );

        // Output a null code block to indicate end
        os.write(0x00);
    }

    int codeSize;
    int maxCode;
    int[] masks = {
        0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
        0x001F, 0x003F, 0x007F, 0x00FF,
        0x01FF, 0x03FF, 0x07FF, 0x0FFF,
        0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

    int bitBuffer           = 0;
    int bitCount            = 0;

    final void output( OutputStream outs, int code ) throws IOException {
        bitBuffer &= masks[ bitCount ];

        if (bitCount > 0) bitBuffer |= (code << bitCount);
        else bitBuffer = code;

        bitCount += codeSize;

        while ( bitCount >= 8 ) {
            accum[ bufCount++ ] = (byte) (bitBuffer & 0xff);
            // Sub-blocks carry at most 254 bytes so each one fits behind its one-byte length.
            if ( bufCount >= 254 ) {
                if ( bufCount > 0 ) {
                    outs.write(bufCount);
                    outs.write(accum, 0, bufCount);
                    bufCount = 0;
                }
            }
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        // The code width grows after the code is written, once freeEntry passes the largest code
        // of the current width. At 12 bits maxCode becomes 4096, which freeEntry never exceeds, so
        // the width stops growing.
        if ( freeEntry > maxCode || clearFlag ) {
            if ( clearFlag ) {
                maxCode = (1 << ( codeSize = initBits )) - 1;
                clearFlag = false;
            } else {
                ++codeSize;
                if ( codeSize == BITS )
                    maxCode = 1 << BITS;
                else
                    maxCode = (1 << codeSize) - 1;
            }
        }

        if ( code == endCode) {
            // At EOF, write the rest of the buffer.
            while ( bitCount > 0 ) {
                accum[ bufCount++ ] = (byte) (bitBuffer & 0xff);
                if ( bufCount >= 254 ) {
                    if ( bufCount > 0 ) {
                        outs.write(bufCount);
                        outs.write(accum, 0, bufCount);
                        bufCount = 0;
                    }
                }
                bitBuffer >>= 8;
                bitCount -= 8;
            }

            if ( bufCount > 0 ) {
                outs.write(bufCount );
                outs.write(accum, 0, bufCount );
                bufCount = 0;
            }
        }
    }

    int clearCode;
    int endCode;
    int initBits;
}
