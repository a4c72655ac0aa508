import ddf.minim.AudioPlayer;
import ddf.minim.Minim;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;
import processing.data.XML;

public class animator2 extends PApplet {

	int android = 1;  // 0 = MAC VERSION, 1 = ANDROID VERSION
	AudioPlayer player;
	Minim minim;
	PImage bg1, titles1, watercolor, kehys;
	float[] 		gestureRotation;
	Gesture[]		gestureArray;
	
class Polygon
{
	public int 	npoints; 		/* The total number of points. */
	public int[] 	xpoints; 	/* The array of X coordinates. */
	public int[] 	ypoints; 	/* The array of Y coordinates. */
	
	/**
	* Creates an empty Polygon.
	*/
	public Polygon()
	{
		xpoints = new int[4];
		ypoints = new int[4];
	}
	
	/**
	* Constructs and initializes a Polygon from the specified parameters.
	* @param xpoints an array of X coordinates
	* @param ypoints an array of Y coordinates
	* @param npoints the total number of points in the Polygon
	*/
	public Polygon(int[] xpoints, int[] ypoints, int npoints)
	{
		this.xpoints = new int[npoints];
		this.ypoints = new int[npoints];
		for(int i=0; i<npoints; i++)
		{
		    this.xpoints[i] = xpoints[i];
		    this.ypoints[i] = ypoints[i];
		}
		this.npoints = npoints;
	}
};

	final int	nGestures 		=	500;
	final int 	minMove			=	3;
	int			currentGestureID; //currently drawn
	int		animate 			= -1;
	int		record				= -1;
	int		play				= 1;
	int		zoom				= -1;
	int		recordStartTime		= 0;
	int		playStartTime		= 0;
	int		recordTimer		= 0;
	int		playTimer			= 0;
	int		currentMotionEvent	= 0;
	int		currentKey 			= 0;
	int		currentMouseX		= 0;
	int		currentMouseY 		= 0;
	int		currentColor 		= 1;
	int		dumping 			= -1;
	boolean mouseDown 			= false;

		
// this is a motion event
class MotionEvent {
  int type; // 0 = keypress, 1 = mousedown, 2 = mousedrag, 3 = screenstate, 4 = color, 5 = mouserelease
  int ex;
  int ey;
  int keycode;
  int timestamp;
  MotionEvent(int type, int ex, int ey, int keycode, int timestamp ) {
    this.type = type;
    this.ex = ex;
    this.ey = ey;
    this.keycode = keycode;
    this.timestamp = timestamp;
  }
  MotionEvent(int type, int ex, int ey, int timestamp ) {
    this.type = type;
    this.ex = ex;
    this.ey = ey;
    this.timestamp = timestamp;
  }
  // keypress
  MotionEvent(int type, int keycode, int timestamp ) {
    this.type = type;
    this.keycode = keycode;
    this.timestamp = timestamp;
  }
}

ArrayList<MotionEvent> 		motionEvents;

XML xml;

  public void loadEvents(String filename) {
    // Replaces any recorded events. The parsed document is kept in xml; the 'x' key writes the
    // current events into a fresh document under its root element.
    motionEvents.clear();
    xml = loadXML(filename );
    
    XML[] eventplaylist = xml.getChildren("MotionEvent");
    
    if (eventplaylist.length > 0) {
      for (int i = 0; i < eventplaylist.length; i++) {
        String dataline = eventplaylist[i].getContent();
        
        // Each entry must hold five comma-separated integers: type,x,y,keycode,timestamp. A short
        // or non-numeric line throws and stops loading.
        String[] dataitems = dataline.split(",");
        
        // read data for the item in order type,x,y,keyevent,timestamp
        int type 				= Integer.parseInt(dataitems[0]);
        int coordX 				= Integer.parseInt(dataitems[1]);
        int coordY 				= Integer.parseInt(dataitems[2]);
        int keycode				= Integer.parseInt(dataitems[3]);
        int timestamp 			= Integer.parseInt(dataitems[4]);
        
        MotionEvent event = new MotionEvent(type, coordX, coordY, keycode, timestamp);
        motionEvents.add(event);
      }
    }
	clearGestures();
	currentMotionEvent = 0;
  }



	public void settings()
	{
		size(1280, 720, P3D);
	}

	public void setup() // SETUP
	{
		// Init audio player
		minim = new Minim(this);
		player = minim.loadFile("Feeling_Feline.mp3", 2048);

	  	orientation(LANDSCAPE);
		
		// initialize motion recorder
		motionEvents = new ArrayList<MotionEvent>();
	
		// Init a dynamic array for gestures
		currentGestureID = 0;
		gestureArray = new Gesture[nGestures];
		gestureRotation = new float[nGestures];
		for(int i=0; i<nGestures; i++)
		{
			// Gestures capture width and height as settings() sized them. Gesture.compile uses them
			// for wrapping.
			gestureArray[i] = new Gesture(width, height);
			gestureRotation[i] = 0;
		}
		clearGestures();
	
		// Must follow the creation of motionEvents and gestureArray, because loadEvents clears
		// both.
		loadEvents("mitoldemo.xml");
	
		bg1 		= loadImage("bg1.jpg");
		titles1 	= loadImage("titles1.jpg");
		watercolor 	= loadImage("watercolor.jpg");
		kehys		= loadImage("kehys.png");

		print("foo1");
		size(1280, 720, P3D);
		background(0,0,0);
		noStroke();
		print("foo2");
		fill(0,255,0);
		print("foo3");
	}


	public void stop() {
		player.close();
		minim.stop();
		super.stop();
	}


	boolean cleared = false;
	float bg_x,bg_y;
	float scroll_x = 0;
	
	int currentscreen = 0;
	// 0-2 background screens
	// 3-5 titles
	
	
	public void drawBG() {
		imageMode(CORNER);
		// skip the background for the first frames after a screen change
		if (frame < 30) {
			return;
		}
		

		// Slow drift of a few pixels: width/256 is 5 at a width of 1280, doubled on screen by the
		// scale below.
		bg_x = sin(millis()*0.00013f)*cos(millis()*0.0004f)*width/256.0f;
		bg_y = cos(millis()*0.00014f)*sin(millis()*0.0005f)*width/256.0f;
		
		// This scale is not popped here. It lasts until draw's final popMatrix, so the gestures
		// inherit it, and renderGesture's scale(0.5) brings them back to 1:1 (1.1 on screen 0,
		// which adds scale(1.1)).
		scale(2.0f);

		if (currentscreen >= 0 && currentscreen<=2)  {
			// Very low alpha. Nothing clears the screen each frame, so these layers build up over
			// many frames.
			tint(255, 2.0f);
			image(watercolor, bg_x,bg_y);
		}
		
		tint(255,8.0f+cos(millis()*0.002f)*4.0f);
		
		switch(currentscreen) {
			case 0:
				scale(1.1f);
				image(bg1, bg_x - scroll_x,bg_y);
				break;
			case 1:
				image(bg1, bg_x - scroll_x,bg_y);
				break;
			case 2:
				image(bg1, bg_x - scroll_x,bg_y);
				break;
			case 3:
				tint(255, 15.0f);
				image(titles1, bg_x,bg_y);
				break;
			case 4:
				tint(255, 15.0f);
				image(titles1, bg_x,bg_y);
				break;
			case 5:
				tint(255, 15.0f);
				image(titles1, bg_x,bg_y);
				break;
		}
		
		tint(255, 245); // alpha 0-255
	}
	
	int frame = 0;
	float ddvar = 0;
	
	float dumpstart = 0;
	
	int firstplay = 0;
	
	
	public void draw(){
		pushMatrix();
		
		// Runs once, on the first frame, so playStartTime counts from the first drawn frame rather
		// than from setup.
		if (firstplay == 0) {
			if (android == 1) {
				player.play();
			}			
			playStartTime = millis();
		}
		firstplay = 1;
		
		frame++;
	
		drawBG();
		
		playTimer = millis() - playStartTime;
		recordTimer = millis() - recordStartTime;

    	if (play == 1 && currentMotionEvent < motionEvents.size()) { 
			MotionEvent currentEvent = motionEvents.get(currentMotionEvent);
			// Events fire 5000 ms ahead of their recorded time: an event stamped 12000 runs once
			// playTimer reaches 7000. At most one event is consumed per frame, so a burst of
			// events due together is spread over several frames.
			if (playTimer >= currentEvent.timestamp - 5000) {
				currentMotionEvent++;
				
		        int currentEventType = currentEvent.type;
		
				switch (currentEventType) { // 0 = keypress, 1 = mousedown, 2 = mousedrag, 3 = screenstate, 4 = color, 5 = mouserelease
					case 0: 
						keyPressedHandler(currentEvent.keycode);
						break;
					case 1:
						mousePressedHandler(currentEvent.ex,currentEvent.ey);
						break;
					case 2: 
						mouseDraggedHandler(currentEvent.ex,currentEvent.ey);
						break;
					case 3: 
						// Like the 'i'/'k' keys, a screenstate event loads that screen's picture;
						// unlike them, it does not reset frame.
						currentscreen = currentEvent.keycode;
						loadPic();
						break;
					case 4:  
						currentColor = currentEvent.keycode;
						break;
					case 5:
						mouseReleasedHandler();
						break;
		        }
			}
		}
		
		// When the list is used up (or was empty), playback switches itself off and rewinds to the
		// first event.
		if (play == 1 && currentMotionEvent >= motionEvents.size()) {
			play 			= -1;
			currentMotionEvent 	= 0;
			playTimer 		= 0;
		}
		
		updateGeometry();
      
	    noStroke();
	    for(int i=0; i<nGestures; i++)
	    {
			pushMatrix();
			translate(bg_x, bg_y);
			
			if (dumping == 1) {
				// ddvar ramps from 0 to 1 over 100000 ms after 'd', then holds.
				ddvar = (millis() - dumpstart)*0.00001f; 
				if (ddvar >= 1.0f) {
					ddvar = 1.0f;
				}
				
				float vv;
				// Thirteen passes (vv 10..130). There is no push/pop inside this loop, so each
				// pass's rotation and z shift add onto the previous ones.
				for (vv = 10.0f; vv < 140.0f; vv+=10.0f) {
					translate(width/2,height/2);
					rotate(vv*ddvar*0.1f);
					rotateX(ddvar*0.1f*45.0f);  // 45.0f is about good
				
					translate(-width/2,-height/2);
				
					translate(0,0,50.0f*ddvar*vv*0.01f);  // 50.0f seems ok
				
					renderGesture(gestureArray[i], width, height, vv);
				}
			} else { // not dumping
				float vv;
				// Three layers (vv 10, 20, 30) drawn with alpha 30, 40, 50. The z offsets
				// accumulate within the surrounding push/pop.
				for (vv = 10.0f; vv < 40.0f; vv+=10.0f) {
					translate(width/2,height/2);
				
				
					translate(-width/2,-height/2);
				
				
					translate(0,0,vv*0.01f);
					renderGesture(gestureArray[i], width, height, vv+20.0f);
				}	
			}
			popMatrix();
	    }
		
		noFill();	
	
		float noiamplitude = 4.0f;
		
		// Film-grain noise: 64 short strokes, gray 0..63 at alpha 64, each at most 4 px long in x
		// and y.
		for (int luminance = 0; luminance < 64; luminance += 1) {
			int x1 = (int)random(0.0f, width);
			int y1 = (int)random(0.0f, height);
			int x2 = (int)random(-noiamplitude, noiamplitude);
			int y2 = (int)random(-noiamplitude, noiamplitude);
		
			stroke(luminance,64.0f);
			line(x1,y1,x1+x2,y1+y2);
		}
		
		popMatrix();
		
		tint(255,255); // draw kehys
		image(kehys, 0,0);
		
		// Quits 228000 ms (3 min 48 s) after the sketch started, whatever is playing.
		if (millis() > 228000) {
			exit();
		}
	}
	
	
	public void loadPic() {
		if (currentscreen == 0) {
			bg1 = loadImage("bg1.jpg");	
		}
		if (currentscreen == 1) {
			bg1 = loadImage("bg2.jpg");	
		}
		if (currentscreen == 2) {
			bg1 = loadImage("bg3.jpg");	
		}
		if (currentscreen == 3) {
			titles1 = loadImage("titles1.jpg");	
		}
		if (currentscreen == 4) {
			titles1 = loadImage("titles2.jpg");	
		}
		if (currentscreen == 5) {
			titles1 = loadImage("titles3.jpg");	
		}
	}
  
  // help overlay: the keys, one line each, at the top left, in a gray that reads on black and white
  public void showhelp(){
	String[] help = {
		"+ / - : grow / shrink",
		"s : clear all gestures",
		"a : animation on/off",
		"r : record on/off",
		"z : zoom on/off",
		"p : play",
		"d : dumping effects",
		"1-9, 0, q : colors",
		"i / k : prev / next slide",
		"j / l : scroll left / right",
		"x : save"
	};
	fill(128, 128, 128);
	for (int i = 0; i < help.length; i++) {
		text(help[i], 16, 24 + i*16);
	}
  }

  
  public void mousePressed()
  {
	mousePressedHandler(mouseX, mouseY);
  }
  public void mouseReleased()
  {
	mouseReleasedHandler();
  }
  
  public void mouseReleasedHandler()
  {
	// Releasing ends the gesture; the next press uses the following slot. After 500 gestures the
	// slot index wraps and the oldest is overwritten.
	mouseDown = false;
	
	if(record == 1)
	{
		MotionEvent event = new MotionEvent(5, 0, 0, recordTimer);
		motionEvents.add(event);
	}
	
	// increment gesture count
    currentGestureID = (currentGestureID+1)%nGestures;
  }
  
  public void mousePressedHandler(int mouseX, int mouseY)
  {
	  
	mouseDown = true;
	
	if(record == 1)
	{
		MotionEvent event = new MotionEvent(1, mouseX, mouseY, recordTimer);
		motionEvents.add(event);
	}
	
	// Reset the current gesture
	gestureRotation[currentGestureID] = 0;
	if(currentGestureID >= 0)
	{
	  gestureArray[currentGestureID].compile();
	}
	
	Gesture gesture = gestureArray[currentGestureID];
	// clear() also resets thickness to INIT_TH, so a +/- change made since the last release is
	// discarded here.
	gesture.clear();
	gesture.clearPolys();
	
    // Create the array of points from the first touched point
    gesture.addPoint(mouseX, mouseY, currentColor);
  }
  
  public void mouseDragged()
  {
	mouseDraggedHandler(mouseX, mouseY);
  }
	 
	public void mouseDraggedHandler(int mouseX, int mouseY)
	{
		
	mouseDown = true;
	
	if(record == 1)
	{
		MotionEvent event = new MotionEvent(2, mouseX, mouseY, recordTimer);
		motionEvents.add(event);
	}
	
    if(currentGestureID >= 0)
    {
      Gesture gesture = gestureArray[currentGestureID];
       
      // Add points and update the polygons
      float mouseMovement = gesture.distToLast(mouseX, mouseY);
      
      // A drag point is added only when it lies more than minMove (3) px from the previous one.
      // Smaller moves are still recorded but not drawn.
      if(mouseMovement > minMove)
      {
        gesture.addPoint(mouseX, mouseY, currentColor);
        gesture.smooth();
        gesture.compile();
      }
    }
  }

  public void keyPressed()
  {
	keyPressedHandler(key);
  }
  
  public void keyPressedHandler(int key)
  {
    if(key == '+' || key == '=') // +
    {
      // Grow active gesture
      if(currentGestureID >= 0)
      {
        float thickness = gestureArray[currentGestureID].thickness;
   
        // Thickness changes in steps of 4 and stays within 2..96. From the initial 1.0, '+' gives
        // 5 and '-' gives 2.
        gestureArray[currentGestureID].thickness = min(96.0f, thickness + 4.0f);
  
        gestureArray[currentGestureID].compile();
      }
    }
    
    else if(key == '-') // -
    {
      // Shrink active gesture
      if(currentGestureID >= 0)
      {
        float thickness = gestureArray[currentGestureID].thickness;
   
        gestureArray[currentGestureID].thickness = max(2.0f, thickness - 4.0f);
  
        gestureArray[currentGestureID].compile();
      }
    }  
    
    else if(key == 32) // spacebar
    {
		background(0,0,0,255);
		showhelp();
		
		if (play == 1 && record == -1) {
			fill(0, 255, 0);
			noStroke();
			ellipse(width-16, 16, 8, 8); 
		}
		if (record == 1 && play == -1) {
			fill(255, 0, 0);
			noStroke();
			ellipse(width-16, 16, 8, 8); 
		}

    }
	
	
	
    else if(key == 's') // s
    {
        // Clear all gestures
		clearGestures();
    }
	else if (key == 'x') {
	  if (motionEvents.size() == 0) {
		return;
	  }
	  println("foo1");
	  xml = new XML(xml.getName());
	  for (int i = 0; i < motionEvents.size(); i++) {
		println("foo3");
		MotionEvent event = motionEvents.get(i);
		println("foo4");
		// Each current event once, into the fresh document made above under the root element of
		// the one loadEvents read, so pressing 'x' again writes the same file.
		XML entry = xml.addChild("MotionEvent");
		println("foo5");
		String dataline = event.type+","+event.ex+","+event.ey+","+event.keycode+","+event.timestamp;
		println("foo6");
		entry.setContent(dataline);
	  }
	  println("foo2");
	  saveXML(xml, "scratch.xml");
	  println("foo3");
	  return;
	}
    else if(key == 'a') // a
    {
        // Animation on/off
        animate = -animate;
    }
    else if(key == 'r') //
    {
        // record on/off
		record = -record;
		if (record == -1) {
			currentMotionEvent 	= 0;
			animate 			= -1;
			play 				= -1;
			playTimer 			= 0;
			background(255,255,255,255);
			showhelp();
		}
		if (record == 1) {
			recordStartTime 	= millis();
			motionEvents.clear();
			clearGestures();
			background(255,255,255,255);
			fill(255, 0, 0);
			noStroke();
			ellipse(width-16, 16, 8, 8); 
			currentMotionEvent 	= 0;
			animate 			= -1;
			play 				= -1;
			dumping 			= -1;
			zoom 				= -1;
			playTimer 			= 0;
			recordTimer 		= 0;
			scroll_x 			= 0;

			// Screen and colour are stored at time 0 so that playback starts in the same state.
			MotionEvent event = new MotionEvent(3, currentscreen, recordTimer);
			motionEvents.add(event);
			MotionEvent event2 = new MotionEvent(4, currentColor, recordTimer);
			motionEvents.add(event2);
			// Leaving by return keeps 'r' itself out of the recording; 'p' and 'x' do the same.
			// Stopping a recording also records nothing, since record is -1 by then.
			return; // the key itself is not recorded
		}
    }
    else if(key == 'z') //
    {
        // zoom on/off
		zoom = -zoom;
    }
    else if(key == 'p') //
    {
        // play
		record = -1;
		play = -play;
		playTimer 		= 0;
		if (play == 1) {
			currentMotionEvent 	= 0;
			animate 			= -1;
			clearGestures();
			background(255,255,255,255);
			fill(0, 255, 0);
			noStroke();
			ellipse(width-16, 16, 8, 8); 
			scroll_x 		= 0;
			playStartTime 	= millis();
		}
		else {
			fill(255, 255, 255);
			noStroke();
			ellipse(width-16, 16, 10, 10); 
		}
		return;
    }
	else if(key == 'd') // d
    {
        // dumping effects  
		 dumping = -dumping;
		 if (dumping == 1) {
		  	ddvar = 0;
			dumpstart = millis();
		}
    }
    else if(key == '1') // colors
    {
        currentColor = 1;
    }
    else if(key == '2') // 2
    {
        currentColor = 2;
    }
	else if(key == '3') // 
    {
        currentColor = 3;
    }
	else if(key == '4') // 
    {
        currentColor = 4;
    }
	else if(key == '5') // 
    {
        currentColor = 5;
    }
	else if(key == '6') // 
    {
        currentColor = 6;
    }
	else if(key == '7') // 
    {
        currentColor = 7;
    }
	else if(key == '8') // 
    {
        currentColor = 8;
    }
	else if(key == '9') // 
    {
        currentColor = 9;
    }
	else if(key == '0') // 
    {
        currentColor = 10;
    }
	else if(key == '+') // 
    {
        currentColor = 11;
    }
	else if(key == 'q') // 
    {
        currentColor = 12;
    }
	else if(key == 'i') // 
    {
        // prev slide
		frame = 0;
		currentscreen--; // update screen states
        clearGestures();
        background(0,0,0,255);
		scroll_x = 0;
		if (currentscreen < 0)
			currentscreen = 0;
		loadPic();
    }
	else if(key == 'k') // 
    {
        // next slide
		frame = 0;
		currentscreen++; // update screen states
        clearGestures();
        background(0,0,0,255);
		scroll_x = 0;
		if (currentscreen > 5)
			currentscreen = 5;
		loadPic();
    }
	else if(key == 'j') // 
    {
        // scroll left
		scroll_x -= 20.0f;
    }
	else if(key == 'l') // 
    {
        // scroll right
		scroll_x += 20.0f;
    }
	
	// Every other key, handled or not, is recorded with its code at the current recordTimer.
	if (record == 1) {
	  MotionEvent event = new MotionEvent(0, key, recordTimer);
	  motionEvents.add(event);
	}
	
  }
  
	public void renderGesture(Gesture gesture, int w, int h, float vv)
	{
      if(!gesture.exists) return;
      
      int nPolys = gesture.nPolys;
      
	  if(nPolys <= 0) return;
      
      Polygon[] polygons = gesture.polygons;
      int[] crosses = gesture.crosses;
    
      // The whole gesture takes the colour of its first point. A value outside 1..12, such as the
      // initial 0, leaves whatever fill was last set.
      int colorVal = gesture.colors[0];
      
		int purple = color (157, 2, 159);	
		int yellow = color (239, 247, 30);	
		int blue = color (6, 6, 249);	
		int brick = color (169, 50, 50);	
		int darkgreen = color (0, 128, 0);	
		int lightgreen = color (62, 230, 70);	
		int periwinkle = color (95, 154, 252);	
		int greene = color (0, 192, 0);	
		int white = color (252, 252, 252);	
		int lightestgray = color (3, 3, 3);	
		int brownie = color (137, 99, 101);	
		int lightgray = color (189, 182, 182);	
	  
	  if (colorVal == 1) 
		 fill(purple, vv);
	  else if (colorVal == 2) 
		 fill(yellow, vv);
	  else if (colorVal == 3) 
		 fill(blue, vv);
	  else if (colorVal == 4) 
		 fill(brick, vv);
	  else if (colorVal == 5) 
		 fill(darkgreen, vv);
	  else if (colorVal == 6) 
		 fill(lightgreen, vv);
	   else if (colorVal == 7) 
		 fill(periwinkle, vv);
	  else if (colorVal == 8) 
		 fill(greene, vv);
	  else if (colorVal == 9) 
		 fill(white, vv);
	  else if (colorVal == 10) 
		 fill(lightestgray, vv);
	  else if (colorVal == 11) 
		 fill(brownie, vv);
	  else if (colorVal == 12) 
		 fill(lightgray, vv);
		 
		 
      pushMatrix();
	  
	  
		scale(0.5f);
	  
	   if (zoom == 1) {
			translate(width/2,height/2);
			scale(1.2f+cos(millis()*0.001f+vv)*0.9f);
			rotateY(millis()*0.0001f+vv);
			translate(-width/2,-height/2);
	  }
	  
      // Vertices are emitted in groups of four: one group per polygon and one per wrapped copy.
      beginShape(QUADS);
        // input points with color characteristics
		
        for(int j=0; j<nPolys; j++)
        {
          Polygon tempP = polygons[j];
          int[] tmpXp = tempP.xpoints;
          int[] tmpYp = tempP.ypoints;
          
		  // Casting truncates toward zero. viiva is therefore 0..7 (0 is twice as likely) and
		  // viiva2 is -3..7. All four vertices share the offset, so a quad jitters without
		  // changing shape.
		  int viiva = (int)random(-1,8);
		  int viiva2 = (int)random(-4,8);
            
          vertex(tmpXp[0]+viiva,tmpYp[0]+viiva2);
          vertex(tmpXp[1]+viiva,tmpYp[1]+viiva2);
          vertex(tmpXp[2]+viiva,tmpYp[2]+viiva2);
          vertex(tmpXp[3]+viiva,tmpYp[3]+viiva2);
          
          // Render copies across the edges if the polygon crosses them
          int cTmp = 0;
          // crosses bits: 1 left, 2 right, 4 top, 8 bottom. Either horizontal bit draws copies
          // shifted by both +w and -w; either vertical bit does the same with h.
          if((cTmp = crosses[j]) > 0)
          {
            if((cTmp & 3) > 0)
            {
              vertex(tmpXp[0]+w+viiva,tmpYp[0]+viiva2);
              vertex(tmpXp[1]+w+viiva,tmpYp[1]+viiva2);
              vertex(tmpXp[2]+w+viiva,tmpYp[2]+viiva2);
              vertex(tmpXp[3]+w+viiva,tmpYp[3]+viiva2);
              
              vertex(tmpXp[0]-w+viiva,tmpYp[0]+viiva2);
              vertex(tmpXp[1]-w+viiva,tmpYp[1]+viiva2);
              vertex(tmpXp[2]-w+viiva,tmpYp[2]+viiva2);
              vertex(tmpXp[3]-w+viiva,tmpYp[3]+viiva2);
            }
            
            if((cTmp & 12) > 0)
            {
              vertex(tmpXp[0]+viiva,tmpYp[0]+h+viiva2);
              vertex(tmpXp[1]+viiva,tmpYp[1]+h+viiva2);
              vertex(tmpXp[2]+viiva,tmpYp[2]+h+viiva2);
              vertex(tmpXp[3]+viiva,tmpYp[3]+h+viiva2);
              
              vertex(tmpXp[0]+viiva,tmpYp[0]-h+viiva2);
              vertex(tmpXp[1]+viiva,tmpYp[1]-h+viiva2);
              vertex(tmpXp[2]+viiva,tmpYp[2]-h+viiva2);
              vertex(tmpXp[3]+viiva,tmpYp[3]-h+viiva2);
            }
          }
        }
      endShape();
	   
      popMatrix();
	}	
  
	// advances all finished gestures while animating
	public void updateGeometry()
	{
		for(int i=0; i<nGestures; i++)
		{
			Gesture gesture = 
			gestureArray[i];
			if(!gesture.exists) continue;
		  
			// The gesture currently being drawn is never advanced.
			if(i != currentGestureID && animate == 1)
			{
			advanceGesture(gesture);
			}
      }
  }
  
  public void advanceGesture(Gesture gesture)
  {
    if(!gesture.exists) return;
    
    int nPoints = gesture.nPoints;
    int nPointsT = nPoints-1;
    
    float jumpDx = gesture.jumpDx;
    float jumpDy = gesture.jumpDy;

    if(nPoints <= 0) return;
    
    // Rotate the vector indices forward
    Vec3f[] path = gesture.path;
    // Shifts points up one index, dropping the last. It runs top-down so that each value is copied
    // before being overwritten.
    for(int i=nPointsT; i>0; i--)
    {
      path[i].x = path[i-1].x;
      path[i].y = path[i-1].y;
    }
    
    // First point is moved to follow the last with given jump
    path[0].x = path[nPointsT].x - jumpDx;
    path[0].y = path[nPointsT].y - jumpDy;
    
    // Recompile the new altered gesture
    gesture.compile();
  }
  
  public void clearGestures()
  {
    for(int i=0; i<nGestures; i++)
    {
      Gesture gesture = gestureArray[i];
      gesture.clear();
    }
  }

  class Gesture
{
  float 	damp = 5.0f;
  /**
   * damp 5 gives new pressure = 0.2 * input + 0.8 * previous pressure.
   */
  float 	dampInv = 1.0f/damp;
  float 	damp1 = damp-1.0f;
  
  /**
   * Ctor
   */
  Gesture(int width, int height)
  {
    this.w = width;
    this.h = height;
  
    // Create storage arrays with 'capacity' size
    
	capacity = 600;
    path = new Vec3f[capacity];
    polygons = new Polygon[capacity];
    colors = new int[capacity];
    crosses = new int[capacity];
    
    // Allocate the vectors and polygons
    for(int i=0; i<capacity; i++)
    {
      polygons[i] = new Polygon();
      polygons[i].npoints = 4;
      path[i] = new Vec3f();
      crosses[i] = 0;
      colors[i] = 0;
    }
    
    // No points yet
    nPoints = 0;
    nPolys = 0;
    
    exists = false;
    jumpDx = 0;
    jumpDy = 0;
  }

  /**
   * Empties the state & IDs.
   */
  public void clear()
  {
    nPoints = 0;
    exists = false;
	thickness = INIT_TH;
  }

  /**
   * Clears the polygons.
   */
  public void clearPolys()
  {
    nPolys = 0;
  }


  /**
   * Add a point to the Gesture.
   * @param x The x position of the point
   * @param y The y position of the point
   * @param c The color of the point
   */
  public void addPoint(float x, float y, int c)
  {
    // Still space?
    if(nPoints < capacity)
    {
      // Update the pressure 
      float pressure = getPressureFromVelocity(distToLast(x, y)) * 1.1f;
      colors[nPoints] = c;
      // Set the point
      path[nPoints++].set(x, y, pressure, c);
      
      // First the creature exists
      if(nPoints > 1) 
      {  
        // A gesture exists only from its second point on; compile depends on this to read path[1].
        exists = true;
      
        jumpDx = path[nPoints-1].x - path[0].x;
        jumpDy = path[nPoints-1].y - path[0].y;
      }
    }
  }

  /**
   * Calculates the pressure by the velocity of the fast motion.
   */
  public float getPressureFromVelocity(float toLast)
  {
    // Get the previous pressure value
    float pressure = 0;
    if(nPoints > 0)
      pressure = path[nPoints-1].p;
    
    // Faster strokes give less pressure. For a first point, distToLast returns 30, so (0.02 + 0 +
    // 0) * 0.2 * 1.1 = 0.0044. Any move of 18 px or more adds nothing beyond the 0.02.
    float result = (0.02f + max(0.0f, 1.0f - toLast / 18.0f) + damp1 * pressure) * dampInv;
    
    return result;
  }

  /**
   * Calculates the the pressures for all path points.
   */
  public void setPressures()
  {
    float p = 0;
    // p sweeps 0..2π along the path, so sqrt((1-cos p)/2) = |sin(p/2)|: 0 at both ends and 1 at
    // the middle point.
    float delta = (1.0f / (nPoints-1)) * 2.0f * PI;

    for(int i=0; i<nPoints; i++)
    {
      float arg = (1.0f-cos(p)) *0.5f;
      
      arg = sqrt(arg);
      
      path[i].p = arg;
      
      p += delta;
    }
  }

  /**
   * The distance from the argument coordinates to the last point.
   * @param x The x coordinate
   * @param y The y coordinate
   * @return the distance from the last point.
   */
  public float distToLast(float x, float y)
  {
    if(nPoints > 0)
    {
      Vec3f last = path[nPoints-1];
      return mag(last.x-x, last.y-y);
    }

    return 30.0f;
  }
  
  /**
   * Create a 4 point polygon along the gesture path.
   */
  public void compile()
  {
    if(!exists) return;

    // Delete the previous polygons
    clearPolys();

    // Temp values
    float maxBending = 1.0f;
    int lastPointID = nPoints-1;
    int lastPointT = lastPointID-1;
    // lastInv = 1/(nPoints-2), floored at 1. With 6 points, bent runs (3/4)^0.4 ≈ 0.89 at i=1 down
    // to 0 at i=4.
    float lastInv = 1.0f / max(1, lastPointID-1);
    Vec3f start = path[0];
    Vec3f dir = path[1];

    // The initial 'last' value
    float lastMinus = start.p * thickness * 0.3f;
    float lastdx = dir.x - start.x;
    float lastdy = dir.y - start.y;

    // Normalize the vector
    float mag = sqrt(lastdx*lastdx + lastdy*lastdy);
    
    float normX = lastMinus*lastdx/mag;
    float normY = lastMinus*lastdy/mag;

    // Shift the first point of 'left'/'right' by the thickness amount
    float lastLeftX = start.x - normY;
    float lastLeftY = start.y + normX;
    float lastRightX = start.x + normY;
    float lastRightY = start.y - normX;
    
    int flipX = 20;
    int flipY = 20;
    int wFlip = w-flipX;
    int hFlip = h-flipY;
    
    // Create a list of polygons along the path
    float bendingDiv = 0.618f;
    bendingDiv = 0.4f;
    
    for(int i=1; i<lastPointID; i++)
    {
      /**
       * Bending factor tapering from start to end.
       */
      float bent = pow(((lastPointT-i) * lastInv),bendingDiv);

      // Get three points for the segment
      Vec3f previous = path[i-1];
      Vec3f middle = path[i];
      Vec3f next = path[i+1];
      
      // Get the coord of the middle point and the pressure value
      float midX = middle.x;
      float midY = middle.y;
      float midPress = middle.p;

      // Set the temporary minimum/maximum values
      maxBending = 0.618f;
      // The half-width never drops below 0.618 px, even where bent reaches 0.
      float minus = Math.max(maxBending, bent * midPress * thickness * 0.3f);

      // The direction vector
  
      float deltaX = next.x-previous.x;
      float deltaY = next.y-previous.y;
      
      float magni = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
      
      // If the neighbouring points coincide, deltaX and deltaY stay 0 and the quad collapses to
      // the middle point.
      if(magni != 0) magni = minus / magni;

      deltaX *= magni;
      deltaY *= magni;

      int lastLeftXi,lastLeftYi;
 
     lastLeftXi = (int)lastLeftX;
     lastLeftYi = (int)lastLeftY;
  
     // Flipping towards left or right 
     int deltaX0i = lastLeftXi < 0 ? w-(-lastLeftXi)%w : lastLeftXi%w;
     // The same shift is applied to all four vertices, so the quad moves whole by a multiple of w
     // and keeps its shape.
     int deltaX1i = deltaX0i - lastLeftXi;
      
     // Flipping towards top or bottom
     int deltaY0i = lastLeftYi < 0 ? h-(-lastLeftYi)%h : lastLeftYi%h;
     int deltaY1i = deltaY0i - lastLeftYi;

      // Read out the vector indices
      Polygon tempP = 
        polygons[nPolys++];
      int[] xpoints = tempP.xpoints;
      int[] ypoints = tempP.ypoints;

      // Vertex points .. note conversion to ints!
      xpoints[0] = deltaX1i + lastLeftXi;
      xpoints[1] = deltaX1i + (int)lastRightX;
      xpoints[2] = deltaX1i + (int)(midX + deltaY);
      xpoints[3] = deltaX1i + (int)(midX - deltaY);
     
     ypoints[0] = deltaY1i + lastLeftYi;
     ypoints[1] = deltaY1i + (int)lastRightY;
     ypoints[2] = deltaY1i + (int)(midY - deltaX);
     ypoints[3] = deltaY1i + (int)(midY + deltaX);
      
          /**
           * Determine if we need wrapping and what kind of wrapping (edges).
           */
          // Check if we're inside the safe area
          crosses[i-1] = 0;
           if (xpoints[0] <= flipX || xpoints[1] <= flipX || xpoints[2] <= flipX || xpoints[3] <= flipX) { crosses[i-1] = crosses[i-1] | 1; // Left check
            }
            if (xpoints[0] >= wFlip || xpoints[1] >= wFlip || xpoints[2] >= wFlip || xpoints[3] >= wFlip) { crosses[i-1] = crosses[i-1] | 2; // Right check
            }
            if (ypoints[0] <= flipY || ypoints[1] <= flipY || ypoints[2] <= flipY || ypoints[3] <= flipY) { crosses[i-1] = crosses[i-1] | 4; // Top
            }
            if (ypoints[0] >= hFlip || ypoints[1] >= hFlip || ypoints[2] >= hFlip || ypoints[3] >= hFlip) { crosses[i-1] = crosses[i-1] | 8; // Bottom
            }

	  // The next quad starts from this one's unshifted trailing edge, so neighbouring quads share
	  // an edge before wrapping.
	  lastLeftX = midX - deltaY;
      lastLeftY = midY + deltaX;
      lastRightX = midX + deltaY;
      lastRightY = midY - deltaX;
    } // end loop here

    // The last quad tapers to the end point. It gets no wrap shift and no crosses entry.
    Vec3f end = path[lastPointID];

     // Read out the vector indices
      Polygon tempP = 
        polygons[nPolys++];
      int[] xpoints = tempP.xpoints;
      int[] ypoints = tempP.ypoints;

     // The end segment values, without wrapping

      xpoints[0] = (int)lastLeftX;
      xpoints[1] = (int)lastRightX;
      xpoints[2] = (int)end.x;
      xpoints[3] = (int)end.x;

      ypoints[0] = (int)lastLeftY;
      ypoints[1] = (int)lastRightY;
      ypoints[2] = (int)end.y;
      ypoints[3] = (int)end.y;
  }
  
  /**
   * 3 tap filter for smoothing position data buffer.
   */
  public void smooth()
  {
    // Smooth the values 
    int s = nPoints-2;
    float fx = 0;
    float fy = 0;
    
    for(int i=1; i<s; i++)
    {
      Vec3f previous = path[i-1];
      Vec3f middle = path[i];
      Vec3f next = path[i+1];

      // Weights 1, 18, 1 sum to 20, and 20 * 0.05 = 1. Smoothing runs in place, so path[i-1] is
      // already smoothed. The first point and the last two are left as they are.
      fx = previous.x + middle.x * 18.0f + next.x;
      fx *= 0.05f;

      fy = previous.y + middle.y * 18.0f + next.y;
      fy *= 0.05f;

      middle.x = fx;
      middle.y = fy;
    }
  }
  
  //+ Variables
  int w, h,  capacity, c;
  Vec3f[] 	path;
  int[] 	crosses;
  Polygon[] 	polygons;
  int[] 	colors;
  
  int 		nPoints;
  int 		nPolys;
  float 	jumpDx,jumpDy;
  boolean 	exists;
  float 	INIT_TH = 1.0f;
  float 	thickness = INIT_TH;
  
}

  class Vec3f
  {
    float x, y;
    float p;
    int c;
    
    Vec3f()
    {
      set(0,0,0);
      c = 0;
    }
    
    Vec3f(float x, float y, float p)
    {
      set(x, y, p);
      c = 0;
    }
    
    public void set(float x, float y, float p)
    {
      this.x = x;
      this.y = y;
      this.p = p;
      // This overload resets c to 0; the four-argument set keeps the given colour.
      this.c = 0;
    }
    
    public void set(float x, float y, float p, int c)
    {
      this.x = x;
      	this.y = y;
      	this.p = p;
      	this.c = c;
    }
  }
	
	/// Program Entry
    public static void main(String[] passedArgs){
		// Set the sketch
		String[] appletArgs = new String[] {"--present", "--bgcolor=#666666", "--stop-color=#cccccc", "animator2"};
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	
    }
}
