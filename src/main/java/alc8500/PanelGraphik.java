/*
 * Draws two recorded series from one channel of the Comm object as line plots over time: the first
 * in blue against the blue scale labels, and the second in red against its own red scale.
 * calculate() loads both arrays and their overall extremes, then setViewport() fits both y scales
 * to the visible index window [min_x, max_x) and builds the axis labels and pixel scales;
 * paintComponent() only reads these fields. The mouse handlers share the press and drag positions
 * with painting so a selection rectangle is shown, and on release the rectangle's horizontal
 * extent becomes the new index window. The right button restores the full window, and a resize
 * recomputes the scales because they depend on the panel size.
 */
package alc8500;

import Communication.Comm;

import de.eq3.cbcs.util.EQ3LoggerFactory;
import de.eq3.cbcs.util.IEQ3Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PanelGraphik
    extends JPanel {
	
	private static IEQ3Logger logger = EQ3LoggerFactory.getLogger(PanelGraphik.class);
	private static final long serialVersionUID = 1L;
  BorderLayout borderLayout1 = new BorderLayout();
  Comm alc;
  /**
   * Ten tick labels each for the time axis, the first series and the second series, all refilled
   * by setViewport.
   */
  String[] label_x = new String[10];
  String[] label_y = new String[10];
  String[] label_y_2 = new String[10];
  /**
   * Set by a left press and cleared on release; while it is set, paintComponent draws the
   * selection rectangle.
   */
  boolean flag_dragged = false;
  boolean data_availbale = false;
  int channel;
  int margin_y;
  int margin_x;
  float width;
  float height;
  /**
   * Both series are indexed with the same window bounds, and those bounds come from u_data's
   * length.
   */
  int[] u_data;
  int[] i_data;
  int u_data_min;
  int u_data_max;
  int i_data_min;
  int i_data_max;
  /**
   * Visible sample window, with min_x inclusive and max_x exclusive; the y bounds are rounded
   * outward from the data seen in this window.
   */
  int min_x;
  int max_x;
  int x_range;
  int min_y;
  int max_y;
  int y_range;
  int min_y_2;
  int max_y_2;
  int y_2_range;
  /**
   * Pixel positions of the press (_p) and of the latest drag point (_d).
   */
  int mouse_x_p;
  int mouse_y_p;
  int mouse_x_d;
  int mouse_y_d;
  /**
   * Pixels per sample on x and pixels per data unit on each y scale.
   */
  float x_scale;
  float y_scale;
  float y_2_scale;
  Image logo;

  public PanelGraphik(Comm alc, int channel) {
	 this.alc = alc;
	 this.channel = channel;
	 margin_x = 40;
	 margin_y = 30;
	 try {
		if ( Icon.isIcon("logo")) logo = Icon.getIcon("logo").getImage();
		jbInit();
	}
	catch (Exception ex) {
		logger.error("Error while init PanelGraphik ", ex);
	}
  }
  void jbInit() throws Exception {
	  setBackground(new Color(255, 255, 220));
	  addComponentListener(new ComponentAdapter() {
		 public void componentResized(ComponentEvent e) {
			this_componentResized(e);
		 }
	  });
	  addMouseMotionListener(new MouseMotionAdapter() {
		 public void mouseDragged(MouseEvent e) {
			this_mouseDragged(e);
		 }
	  });
	  addMouseListener(new MouseAdapter() {
		 public void mousePressed(MouseEvent e) {
			this_mousePressed(e);
		 }
		 public void mouseReleased(MouseEvent e) {
			this_mouseReleased(e);
		 }
		 public void mouseEntered(MouseEvent e) {
			this_mouseEntered(e);
		 }
	  });
	  setLayout(borderLayout1);
  }
  /**
   * With no recorded points only the flag is cleared and no repaint is requested, so the no-data
   * text appears at the next paint.
   */
  public void calculate(){
	if(alc.getChannel(channel).getCountVerlauf()==0){
		data_availbale=false;
	}else{
		data_availbale = true;
		u_data=alc.getChannel(channel).get_u_verlauf();
		i_data=alc.getChannel(channel).get_i_verlauf();
		min_x=0;
		max_x=u_data.length;
		x_range= max_x-min_x;
		// The extremes start at MAX_VALUE and 0, so the maximum is never below 0 and the minimum
		// drops to the smallest sample.
		u_data_min=Integer.MAX_VALUE;
		u_data_max=0;
		for(int i=0;i<u_data.length;i++){
			if(u_data[i]>u_data_max) u_data_max=u_data[i];
			if(u_data[i]<u_data_min) u_data_min=u_data[i];
		}
		i_data_min=Integer.MAX_VALUE;
		i_data_max=0;
		for(int i=0;i<i_data.length;i++){
			if(i_data[i]>i_data_max) i_data_max=i_data[i];
			if(i_data[i]<i_data_min) i_data_min=i_data[i];
		}
		// Loading new data keeps the current window only if setViewport is not reset first: min_x
		// and max_x are set to the full length just above.
		setViewport();
		repaint();
	}
	}
	void setViewport(){
		// Seeding the maximum with the overall minimum, and the reverse, lets the loop find the
		// extremes of the visible window only.
		max_y=u_data_min;
		min_y=u_data_max;
		for(int i=min_x;i<max_x;i++){
			if(u_data[i]>max_y) max_y=u_data[i];
			if(u_data[i]<min_y) min_y=u_data[i];
		}
		// Rounds outward to a step chosen by the maximum. Example: max 3700 and min 3200 use step
		// 500, giving (7+1)*500 = 4000 and 6*500 = 3000, so y_range is 1000. An exact multiple
		// still moves up one step, so the curve never touches the top.
		if(max_y<=50){
			max_y=(max_y/50+1)*50;
			min_y=(min_y/50)*50;
			y_range= max_y-min_y;
		}else if(max_y<=100){
			max_y=(max_y/100+1)*100;
			min_y=(min_y/100)*100;
			y_range= max_y-min_y;
		}else if(max_y<=250){
			max_y=(max_y/250+1)*250;
			min_y=(min_y/250)*250;
			y_range= max_y-min_y;
		}else{
			max_y=(max_y/500+1)*500;
			min_y=(min_y/500)*500;
			y_range= max_y-min_y;
		}
		max_y_2=i_data_min;
		min_y_2=i_data_max;
		for(int i=min_x;i<max_x;i++){
			if(i_data[i]>max_y_2) max_y_2=i_data[i];
			if(i_data[i]<min_y_2) min_y_2=i_data[i];
		}
		// The same outward rounding, with steps ten times larger, for the second series.
		if(max_y_2<=500){
			max_y_2=(max_y_2/500+1)*500;
			min_y_2=(min_y_2/500)*500;
			y_2_range= max_y_2-min_y_2;
		}else if(max_y_2<=1000){
			max_y_2=(max_y_2/1000+1)*1000;
			min_y_2=(min_y_2/1000)*1000;
			y_2_range= max_y_2-min_y_2;
		}else if(max_y_2<=2500){
			max_y_2=(max_y_2/2500+1)*2500;
			min_y_2=(min_y_2/2500)*2500;
			y_2_range= max_y_2-min_y_2;
		}else{
			max_y_2=(max_y_2/5000+1)*5000;
			min_y_2=(min_y_2/5000)*5000;
			y_2_range= max_y_2-min_y_2;
		}
		// Ticks are drawn at positions 1 to 10 from the top, and label i sits at position i+1.
		// Example: min_y 3000 and range 1000 give label_y[0] = 0.1*9+3.0 = 3.9 and label_y[9] =
		// 3.0 at the x axis. The second-series labels are integers in tenths of the data value.
		for(int i=0;i<10;i++){
			label_y_2[i]=getStringFromValue_2((max_y_2-min_y_2)*(9-i)/100+min_y_2/10);
			label_y[i]=getStringFromValue((max_y-min_y)/10000.0f*(9-i)+min_y/1000.0f,max_y/1000);
			label_x[i]=getTime((max_x-min_x)*i/10+min_x);
		}		
		x_range= max_x-min_x;
		// The scales depend on the panel size, which is why a resize calls this method again.
		x_scale = (float)(getWidth()-2*margin_x)/(float)x_range;
		y_scale = (float)(getHeight()-2*margin_y)/(float)y_range;
		y_2_scale = (float)(getHeight()-2*margin_y)/(float)y_2_range;
	}
  public void paintComponent(Graphics g_org) {
	super.paintComponent(g_org);
	Graphics2D g=(Graphics2D)g_org;
	// Stored in fields so that mouseReleased can clamp against the size of the last paint.
	width=getWidth();
	height=getHeight();
	if (logo != null) g.drawImage(logo, getWidth()-50, 0, null);
	Line2D line;
	if (flag_dragged){
		// Clamps both corners into the plot area so the rectangle never crosses the axes or
		// margins.
		if (mouse_x_p<margin_x) mouse_x_p=margin_x;
		if (mouse_x_p>width-margin_x) mouse_x_p=(int)(width-margin_x);
		if (mouse_y_p<margin_y) mouse_y_p=margin_y;
		if (mouse_y_p>height-margin_y) mouse_y_p=(int)(height-margin_y);
		if (mouse_x_d<margin_x) mouse_x_d=margin_x;
		if (mouse_x_d>width-margin_x) mouse_x_d=(int)(width-margin_x);
		if (mouse_y_d<margin_y) mouse_y_d=margin_y;
		if (mouse_y_d>height-margin_y) mouse_y_d=(int)(height-margin_y);
		float wi = mouse_x_p-mouse_x_d;
		float he = mouse_y_p-mouse_y_d;
		float lo_x = (mouse_x_p>mouse_x_d)?mouse_x_d:mouse_x_p;
		float lo_y = (mouse_y_p>mouse_y_d)?mouse_y_d:mouse_y_p;
		if (wi<0) wi*=(-1);
		if (he<0) he*=(-1);
		g.draw(new Rectangle2D.Float(lo_x,lo_y,wi,he));
	}
	g.setFont(new Font("Courier New",Font.PLAIN,11));
	line=new Line2D.Float(margin_x, height-margin_y, width-margin_x, height-margin_y);//x-Achse
	g.draw(line);
	// The two short lines that follow each axis form its arrowhead.
	line=new Line2D.Float(width-margin_x-10, height-margin_y-10, width-margin_x, height-margin_y);
	g.draw(line);
	line=new Line2D.Float(width-margin_x-10, height-margin_y+10, width-margin_x, height-margin_y);
	g.draw(line);
	line=new Line2D.Float(margin_x, margin_y, margin_x, height-margin_y);//y-Achse
	g.draw(line);
	line=new Line2D.Float(margin_x, margin_y, margin_x-10, margin_y+10);
	g.draw(line);
	line=new Line2D.Float(margin_x, margin_y, margin_x+10, margin_y+10);
	g.draw(line);
	g.setColor(Color.BLUE);
	g.drawString(Messages.getString("PanelGraphik.3"), margin_x-20, margin_y-17);
	g.setColor(Color.RED);
	g.drawString(Messages.getString("PanelGraphik.4"), margin_x-20, margin_y-3);
	g.setColor(Color.BLACK);
	g.drawString(Messages.getString("PanelGraphik.5"), width-margin_x+2, height-margin_y-10);
	g.drawString(Messages.getString("PanelGraphik.6"), width-margin_x+2, height-margin_y+5);
	g.drawString(Messages.getString("PanelGraphik.7"), width-margin_x+2, height-margin_y+20);
	if(data_availbale){
		for(int i=1;i<11;i++){
			line = new Line2D.Float(margin_x,(((height-margin_y*2)/10.0f)*(i))+margin_y,margin_x-10,(((height-margin_y*2)/10.0f)*(i))+margin_y);
			//y-Unterstriche
			g.draw(line);
			g.setColor(Color.BLUE);
			g.drawString(label_y[i-1], 0, (((height-margin_y*2)/10.0f)*(i))+margin_y-3);
			g.setColor(Color.RED);
			g.drawString(label_y_2[i-1], 0, (((height-margin_y*2)/10.0f)*(i))+margin_y+11);
			g.setColor(Color.BLACK);
			line = new Line2D.Float(((width-margin_x*2)/10.0f)*(i-1)+margin_x,height-margin_y,((width-margin_x*2)/10.0f)*(i-1)+margin_x,height-margin_y+10);
			//x-Unterstriche
			g.draw(line);
			// Below 750 px only every second time label is drawn.
			if(width<750 & i%2==0) g.drawString(label_x[i-1], ((width-margin_x*2)/10.0f)*(i-1)+margin_x-28, height-2);
			if(width>=750) g.drawString(label_x[i-1], ((width-margin_x*2)/10.0f)*(i-1)+margin_x-28, height-2);
		}
		g.setColor(Color.BLUE);
		// The first point equals the first loop point, so the first segment has zero length and
		// the loop needs no special start.
		Point2D point_old=new Point2D.Float(margin_x+(0)*x_scale,height-margin_y-(u_data[min_x]-min_y)*y_scale);
		for(int i=min_x;i<max_x;i++){
			// Sample i lies (i-min_x)*x_scale px right of the y axis and (value-min_y)*y_scale px
			// above the x axis.
			Point2D point_new=new Point2D.Float(margin_x+(i-min_x)*x_scale,height-margin_y-(u_data[i]-min_y)*y_scale);
			line = new Line2D.Float(point_old,point_new);
			g.draw(line);
			point_old=point_new;
		}
		g.setColor(Color.RED);
		point_old=new Point2D.Float(margin_x+(0)*x_scale,height-margin_y-(i_data[min_x]-min_y_2)*y_2_scale);
		for(int i=min_x;i<max_x;i++){
			Point2D point_new=new Point2D.Float(margin_x+(i-min_x)*x_scale,height-margin_y-(i_data[i]-min_y_2)*y_2_scale);
			line = new Line2D.Float(point_old,point_new);
			g.draw(line);
			point_old=point_new;
		}
	}else{
		g.setColor(Color.RED);
		g.drawString(Messages.getString("PanelGraphik.8"), (width/2.0f)-100, (height/2.0f)-4);
	}
  }

  /**
   * Pads with a leading space when the scale exceeds 10 and the value is below 10, then cuts to
   * five characters. Example: 9.5 with maximum 12 gives " 9.500", cut to " 9.50".
   */
  String getStringFromValue(float value, float max_value){
	  return ((((max_value>10)&value<10)?" ":"")+value+"00").substring(0,5);
  }
  /**
   * Left-pads to five characters for values up to 9999.
   */
  String getStringFromValue_2(int value){
	  if(value>=1000)return " "+value;
	  if(value>=100)return "  "+value;
	  if(value>=10)return "   "+value;
	  return "    "+value;
  }
  /**
   * Each data block counts as 5 seconds. Example: 1000 blocks give 5000 s, which is 1 h, remainder
   * 1400 s, 23 min, 20 s, so the result is "01:23:20".
   */
  String getTime(int data_blocks){
	int timeS=5*data_blocks;
	int hours=timeS/3600;
	timeS=timeS%3600;
	int minutes=timeS/60;
	timeS=timeS%60;
	int seconds=timeS%60;
	StringBuffer tmp=new StringBuffer();
	tmp.append((hours>9)? (hours+""):("0"+hours));
	tmp.append(":");
	tmp.append((minutes>9)? (minutes+""):("0"+minutes));
	tmp.append(":");
	tmp.append((seconds>9)? (seconds+""):("0"+seconds));
	return tmp.toString();
  }
	/**
	 * Only the left button starts a selection, and only when data is loaded.
	 */
	void this_mousePressed(MouseEvent e) {
		if (e.getButton()==e.BUTTON1 & data_availbale){
			mouse_x_p=e.getX();
			mouse_y_p=e.getY();
			// ohne Ziehen endet die Auswahl am selben Punkt
			mouse_x_d=mouse_x_p;
			mouse_y_d=mouse_y_p;
			flag_dragged=true;
		}
	}
	void this_mouseReleased(MouseEvent e){
		if (e.getButton()==e.BUTTON1 & data_availbale){
			// Only the x coordinates matter, because the y window is always fitted to the data by
			// setViewport.
			if (mouse_x_p<margin_x) mouse_x_p=margin_x;
			if (mouse_x_p>width-margin_x) mouse_x_p=(int)(width-margin_x);
			if (mouse_x_d<margin_x) mouse_x_d=margin_x;
			if (mouse_x_d>width-margin_x) mouse_x_d=(int)(width-margin_x);
			int wi = mouse_x_p-mouse_x_d;
			int lo_x = (mouse_x_p>mouse_x_d)?mouse_x_d:mouse_x_p;
			lo_x-=margin_x;
			if (wi<0) wi*=(-1);
			// Pixels are mapped back to indices relative to the old window. Example: x_scale 2.0,
			// old min_x 0, margin 40 and a drag from 140 to 60 give lo_x 20 and wi 80, so the
			// window becomes 10 to 50.
			int old_min_x=min_x;
			min_x=old_min_x+(int)(lo_x/x_scale);
			max_x=old_min_x+(int)((lo_x+wi)/x_scale);
			// Windows under 10 samples are widened by 10 when room remains; otherwise an empty
			// window is moved back to start up to 10 samples earlier.
			if(max_x-min_x<10 && max_x+10<u_data.length-1)max_x+=10;
			else if(max_x==min_x)min_x=Math.max(0,max_x-10);
			flag_dragged=false;
			setViewport();
			repaint();
		}
		// The right button shows the whole recording again.
		if (e.getButton()==e.BUTTON3 & data_availbale){
			min_x=0;
			max_x=u_data.length;
			setViewport();
			repaint();
		}
	}
	/**
	 * Positions update even without a left press, but they are drawn only while flag_dragged is
	 * set.
	 */
	void this_mouseDragged(MouseEvent e){
		mouse_x_d=e.getX();
		mouse_y_d=e.getY();
		repaint();
	}
	void this_mouseEntered(MouseEvent e){
		setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
	}
	/**
	 * Recomputes the scales for the new size; before any data is loaded the window is empty, so
	 * the data loops do not run.
	 */
	void this_componentResized(ComponentEvent e){
		setViewport();
		repaint();
	}
	
	/**
	 * Renders the panel at its current size into a new RGB image through the normal paint path.
	 */
	public BufferedImage getScreenshot(){
		BufferedImage bi = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g2D = bi.createGraphics();
		paint(g2D);
		g2D.dispose();
		return bi;
	}
}
