/*
 * Parses a char block into an optional payload and flag bits. A header check can copy an embedded
 * payload or set bit 2, and a walk over 3-char records sets bit 1 on '#'. The public constructor
 * then replaces the kind of -1.
 */
package unnamed;

public class OTP_CharBlockParser {
    char data[];
    char payload[];
    int kind;
    int flags;

    public OTP_CharBlockParser(int i, char ac[]) {
        this(ac, ac.length);
        kind = i;
    }

    private OTP_CharBlockParser(char ac[], int i) {
        kind = -1;
        parse(ac, i);
    }

    private void parse(char ac[], int i) {
        data = ac;
        flags = 0;
        payload = null;
        if (ac == null || i == 0)
            return;
        // The header needs '|' first and 'E' at the index held in char 2. For example, ac[2]=5,
        // ac[5]='E', ac[3]='A' and ac[4]=2 copy ac[6..7] into payload.
        if (i >= 3 && ac[0] == '|' && ac[(short) ac[2]] == 'E' && i >= 6) {
            char c2;
            if ((c2 = ac[3]) == 'A') {
                char c3;
                payload = new char[c3 = ac[4]];
                System.arraycopy(ac, 6, payload, 0, c3);
            } else if (c2 == '^')
                flags |= 2;
        }
        // Records are 3 chars long; 'A' skips ac[j+1] extra chars and '[' skips twice that.
        for (int j = 0; j < i; j += 3) {
            char c4;
            switch (c4 = ac[j]) {
                case '#':
                    flags |= 1;
                    return;

                case 'A':
                    j += ac[j + 1];
                    break;

                case '[':
                    j += ac[j + 1] << 1;
                    break;
            }
        }

    }

    public OTP_CharBlockParser() {
    }

}
