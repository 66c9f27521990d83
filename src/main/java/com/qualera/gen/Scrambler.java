/*
 * Provides the string shuffling and bit flipping used by the key encoder, both driven by a
 * SeededRandom whose two seeds are the checksums of the input and of its reverse, plus helpers
 * that split, join and reverse characters.
 */
package com.qualera.gen;

public class Scrambler {
	
	/*Shuffles the characters with a generator seeded from the checksums of the input and its reverse*/
	public static String scramble(String input){
		// toCharArray returns a fresh array, so reversing it in place leaves input unchanged.
		char[] reverse = reverse(input.toCharArray());
		String mirrored = new String(reverse);
		// A palindrome gives two equal seeds; "ab" gives 1×97 + 2×98 = 293 and its reverse "ba"
		// gives 292.
		SeededRandom rand = new SeededRandom(checksum(input), checksum(mirrored));
		int inputLen = input.length();
		String[] chars = splitChars(input);
		
		for (int i = 0; i < inputLen; i++){
			//Swap around if not the same index
			int next = rand.next(i, inputLen);
			String tempchar = "";
			if(i != next){
				tempchar = chars[i];
				chars[i] = chars[next];
				chars[next] = tempchar;
			}			
		}
        return join(chars);
	}
	
	public static String join(String[] input){
		String output = "";

		for(String chr : input){
			output += chr;
		}

		return output;
	}
	
	
	/*Reverses the array in place*/
	public static char[] reverse(char[] input){	char temp = (char)0;	
			int inputLen = input.length;
			// Arrays of length 0 or 1 come back unchanged; otherwise ends are swapped toward the
			// middle, and an odd length keeps its middle element.
			if(inputLen== 1) return input;			
			int latest = inputLen - 1;
			int len = inputLen / 2;
			
			for (int i = 0; i < len;i++){
				temp = input[i];
				input[i] = input[latest - i];
				input[latest - i] = temp;
			}
			return input;			
	}
	
	/*Splits a string into one-character strings*/
	public static String[] splitChars(String input){
		int len = input.length();
        String[] cur = new String[len];
        for(int i = 0; i < len; i++){
		   cur[i] = input.substring(i, i +1);
		}
		return cur; 
	}
	/**
	 * Flips bits of a binary string at positions chosen by a generator seeded from its checksums.
	 */
	public static String flipBits(String input){
		char[] reverse = reverse(input.toCharArray());
		String mirrored = new String(reverse);
		SeededRandom rand = new SeededRandom(checksum(input), checksum(mirrored));
		int inputLen = input.length();		
		String outBits = "";
		int nb = 0;
		
		for (int i = 0; i < inputLen; i++){
			nb = rand.next(0, 2);
			String currentChar = input.substring(i, i + 1);
			// A position is kept when the generator returns 0 and flipped otherwise; any character
			// other than "0" flips to "0".
			if(nb == 0){
				outBits += currentChar;
			}else{
				if(currentChar.equals("0")) outBits += "1"; else outBits += "0";
			}
		}
        return outBits; 
	}

	
	public static int checksum(String str){
	int checkSum = 0;
	int strLen = str.length();
	
	for (int i = 0; i < strLen; i++)
	{
        // Each character is weighted by its 1-based position, so reordering changes the sum; long
        // strings wrap around on int overflow.
        checkSum += (i + 1) * (int) str.charAt(i);
	}
	
	return checkSum;
	}
}
