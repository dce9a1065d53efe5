/*
 * Static sizing and percentage helpers, plus two shared monospace medium fonts.
 */
package zenvono;

import javax.microedition.lcdui.Font;

public class CommonUtils
{
	private CommonUtils() {
	}
	
	/**
	 * Widths under 60 give 0; for example, 150 lies in 131 to 200 and gives 3.
	 */
	public static int sizing(int width)
	{
        if (width >= 60 && width <= 130) 
        {
            return 2;
        } 
        else if (width >= 131 && width <= 200) 
        {
            return 3;
        } 
        else if (width >= 201) 
        {
            return 4;
        } 
        return 0;
}

	/**
	 * Multiplies before dividing, so 25 percent of 10 gives 2 after truncation.
	 */
	public static int normalize(int percent, int n)
	{
		return(n * percent) / 100;
	}

	public static final Font BOLD_MEDIUM = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);    
	public static final Font PLAIN_MEDIUM = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);    

}
