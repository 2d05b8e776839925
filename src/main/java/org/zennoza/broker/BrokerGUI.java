/*
 * Builds the broker's Swing window: a services field, an editable query area beside a scrollable
 * plan image, a row of buttons, Golog-domain and policy areas stacked below, and a result area at
 * the bottom. Button clicks are caught by small MouseAdapter listeners that either load an example
 * query file into the window themselves or wrap the current query text in a numbered GuiEvent and
 * pass it to the agent's onGuiEvent. The agent pushes output back through setters such as
 * setServices, setGolog, setPolicy, setResult and showImage. Matches in the query and result text
 * get cyan highlights whose painter class lets them be removed selectively later.
 */
package org.zennoza.broker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

/**
 * The broker GUI. All query data is entered and shown through this graphical
 * user interface.
 *
 */
public class BrokerGUI extends JFrame {
    
    /** Broker Agent */
    Broker myAgent;
    
    /** The image */
    private BufferedImage image;
    /** Label for image */
    JLabel imageLabel;
    /** Icon for image */
    ImageIcon imageIcon;
    /** JTextField for directives */
    JTextField directiveTextField;
    /** JTextField for the services */
    JTextField servicesTextField;
    /** JTextArea for input of query */
    JTextArea queryTextArea;
    /** JTextArea for the results */
    JTextArea resultTextArea;
    /** JTextArea for golog data */
    JTextArea gologTextArea;
    /** JTextArea for policy data */
    JTextArea policyTextArea;
    /** Button for loading the first example query */
    JButton query1Button;
    /** Button for loading the second example query */
    JButton query2Button;
    /** Button for sending the query to generate plans */
    JButton sendButton;
    /** Button for the previous plan */
    JButton prevButton;
    /** Button for the next plan */
    JButton nextButton;
    /** Button for executing the plan */
    JButton execButton;
    /** Button for computing the policy */
    JButton policyButton;

    /** The highlight painter */
    Highlighter.HighlightPainter myHighlightPainter = 
        new MyHighlightPainter(this, Color.cyan);
    
    /** Constructor for BrokerGUI */
    public BrokerGUI(Broker a, String title) {
    	// Only this constructor sets myAgent; the send, previous, next, execute and policy
    	// listeners call myAgent.onGuiEvent, so a window built another way must have myAgent
    	// assigned before those buttons are clicked.
    	this((JFrame) null, title);
    	myAgent = a;
    }
    
    /** Constructor for BrokerGUI */
    public BrokerGUI(JFrame parent, String title)
    {
	// The mathserv.home system property roots the empty-plan image path; if it is unset the
	// concatenation yields a path beginning with "null", the read fails and the text fallback
	// label is used.
	String mathservHome = System.getProperty("mathserv.home");
	setTitle(title);

	setSize(1350, 1000);
	setBackground(Color.gray);
	// getBounds reads this frame's own bounds after setSize, so the window is placed 20 pixels
	// right and 15 down from its current position.
	Rectangle parentRect = getBounds();
	setLocation(20+parentRect.x, 15+parentRect.y);
	getContentPane().setLayout(new BorderLayout());
	
         //construct labels
         JLabel l1 = new JLabel("Services:");
         JLabel l2 = new JLabel("Query:");
         JLabel l3 = new JLabel("Dataflow Graphs:");
         JLabel l4 = new JLabel("Golog Domain:");
         JLabel l5 = new JLabel("Optimal Policy:");

         //construct text field
         servicesTextField = new JTextField(1);
         servicesTextField.setText("");
         servicesTextField.setPreferredSize(new Dimension(100,10));

         //construct text area
         queryTextArea = new JTextArea();
         // Clearing the preferred size makes the text area compute it from its columns and rows,
         // while the scroll pane below bounds what is actually shown.
         queryTextArea.setPreferredSize(null);
         queryTextArea.setMaximumSize(new Dimension(80,200));
         queryTextArea.setColumns(50);
         queryTextArea.setRows(400);

		 
         JScrollPane scroller = new JScrollPane();
         scroller.getViewport().add(queryTextArea);
         scroller.setVerticalScrollBarPolicy(
				 scroller.VERTICAL_SCROLLBAR_ALWAYS);
         scroller.setPreferredSize(new Dimension(600,3000));
		 

		 Font labelFont = new Font("SansSerif",Font.PLAIN,14);
		 queryTextArea.setFont(labelFont);

		 // ImageIO.read throws on an unreadable file and returns null when no reader understands
		 // it; both paths leave image null and select the text label below.
		 try {
			 image = ImageIO.read(
				   new java.io.File(mathservHome + "/etc/images/BrokerEmpty.jpg"));
		     } catch (IOException e) {
			 e.printStackTrace();
			 image = null;
		     }

		 if(image != null) {
		     imageIcon = new ImageIcon(image);
		     imageLabel = new JLabel(imageIcon);
		     imageLabel.setText(null);
		     imageLabel.setIcon(imageIcon);
		 } else {
		     // Without an image the label shows placeholder text inside fixed size bounds;
		     // showImage later puts an icon on this same label.
		     imageLabel = new JLabel("No execution plan yet.                                 ");
		     imageLabel.setPreferredSize(new Dimension(100,300));
		     imageLabel.setMinimumSize(new Dimension(100,300));
		     imageLabel.setMaximumSize(new Dimension(100,400));
		 }

         JScrollPane scroller2 = new JScrollPane();
         scroller2.getViewport().add(imageLabel);

	      // Each output area is given its own DefaultStyledDocument; JTextArea accepts any
	      // Document, and the placeholder text is replaced by the setters.
	      gologTextArea = new JTextArea( new DefaultStyledDocument() );
          gologTextArea.setPreferredSize(null);
          gologTextArea.setMinimumSize(new Dimension(80,100));
          gologTextArea.setMaximumSize(new Dimension(80,100));
          gologTextArea.setColumns(80);
          gologTextArea.setRows(1200);
		  gologTextArea.setText("Golog Domain");

		 JScrollPane scroller3 = new JScrollPane();
		 scroller3.setVerticalScrollBarPolicy(
				 scroller3.VERTICAL_SCROLLBAR_ALWAYS);
		 scroller3.setHorizontalScrollBarPolicy(
				 scroller3.HORIZONTAL_SCROLLBAR_ALWAYS);
         scroller3.setPreferredSize(new Dimension(250,1800));
         scroller3.getViewport().add(gologTextArea);

	      policyTextArea = new JTextArea( new DefaultStyledDocument() );
          policyTextArea.setPreferredSize(null);
          policyTextArea.setMaximumSize(new Dimension(80,60));
          policyTextArea.setColumns(50);
          policyTextArea.setRows(300);
		  policyTextArea.setText("Optimal Policy");

		 JScrollPane scroller5 = new JScrollPane();
         scroller5.getViewport().add(policyTextArea);
		 scroller5.setVerticalScrollBarPolicy(
				 scroller5.VERTICAL_SCROLLBAR_ALWAYS);
		 scroller5.setHorizontalScrollBarPolicy(
				 scroller5.HORIZONTAL_SCROLLBAR_ALWAYS);
         scroller5.setPreferredSize(new Dimension(250,1800));

	      resultTextArea = new JTextArea( new DefaultStyledDocument() );
          resultTextArea.setPreferredSize(null);
          resultTextArea.setMaximumSize(new Dimension(80,60));
          resultTextArea.setColumns(50);
          resultTextArea.setRows(300);
		  resultTextArea.setText("Result");

		 JScrollPane scroller4 = new JScrollPane();
         scroller4.getViewport().add(resultTextArea);
		 scroller4.setVerticalScrollBarPolicy(
				 scroller4.VERTICAL_SCROLLBAR_ALWAYS);
         scroller4.setPreferredSize(new Dimension(250,1800));

         //construct button
         query1Button = new JButton("Query 1");
         query2Button = new JButton("Query 2");
         sendButton = new JButton("Generate Plans");
         prevButton = new JButton("Previous Plan");
         nextButton = new JButton("Next Plan");
         execButton = new JButton("Execute Plan");
         policyButton = new JButton("Compute Policy");


		 // The main panel stacks rows top to bottom: services field, column labels, query with
		 // image, buttons, Golog over policy, and finally the result area, with rigid gaps between
		 // them.
		 JPanel main = new JPanel();
		 main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
		 
		 JPanel top = new JPanel();
		 top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
		 
		 top.add(Box.createRigidArea(new Dimension(10,0)));
		 l1.setPreferredSize(new Dimension(75,15));
		 top.add(l1);
		 top.add(Box.createHorizontalGlue());
         top.add(servicesTextField);
		 top.add(Box.createRigidArea(new Dimension(10,0)));

		 JPanel toplabels = new JPanel();
		 toplabels.setLayout(new BoxLayout(toplabels, BoxLayout.X_AXIS));
		 toplabels.add(Box.createRigidArea(new Dimension(10,0)));
		 toplabels.add(l2);
		 toplabels.add(Box.createRigidArea(new Dimension(500,0)));
		 toplabels.add(l3);
		 toplabels.add(Box.createRigidArea(new Dimension(10,0)));
		 
		 JPanel center = new JPanel();
		 center.setLayout(new BoxLayout(center, BoxLayout.X_AXIS));
		 center.add(Box.createRigidArea(new Dimension(10,0)));
		 center.add(scroller);
		 center.add(Box.createRigidArea(new Dimension(10,0)));
		 center.add(scroller2);
		 center.add(Box.createRigidArea(new Dimension(10,0)));

		 // The three glue components split the buttons into two groups, query and plan generation
		 // on the left and plan navigation and execution on the right, spreading spare width
		 // around them.
		 JPanel buttons = new JPanel();
		 buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
		 buttons.add(Box.createHorizontalGlue());
		 buttons.add(query1Button);
		 buttons.add(query2Button);
		 buttons.add(sendButton);
		 buttons.add(policyButton);
		 buttons.add(Box.createHorizontalGlue());
		 buttons.add(prevButton);
		 buttons.add(nextButton);
		 buttons.add(execButton);
		 buttons.add(Box.createHorizontalGlue());

		 JPanel down = new JPanel();
		 down.setLayout(new BoxLayout(down, BoxLayout.X_AXIS));
		 down.add(scroller4);

		 JPanel left = new JPanel();
		 left.setLayout(new BoxLayout(left, BoxLayout.X_AXIS));
		 left.add(scroller3);

		 JPanel right = new JPanel();
		 right.setLayout(new BoxLayout(right, BoxLayout.X_AXIS));
		 right.add(scroller5);
		 
		 // Golog and policy areas sit in separate one-child panels stacked vertically with a
		 // 5-pixel gap.
		 JPanel middle = new JPanel();
		 middle.setLayout(new BoxLayout(middle, BoxLayout.Y_AXIS));
		 middle.add(left);
		 middle.add(Box.createRigidArea(new Dimension(0,5)));
		 middle.add(right);

		 main.add(Box.createRigidArea(new Dimension(0,15)));
		 main.add(top);
		 main.add(Box.createRigidArea(new Dimension(0,15)));
		 main.add(toplabels);
		 main.add(Box.createRigidArea(new Dimension(0,5)));
		 main.add(center);
		 main.add(Box.createRigidArea(new Dimension(0,5)));
		 main.add(buttons);
		 main.add(Box.createRigidArea(new Dimension(0,5)));
		 main.add(Box.createRigidArea(new Dimension(0,5)));
		 main.add(middle);
		 main.add(Box.createRigidArea(new Dimension(0,5)));
		 main.add(down);
		 main.add(Box.createRigidArea(new Dimension(0,5)));


		getContentPane().add(main);

		//Register listeners
		Query1Mouse e_query1Button = new Query1Mouse(this);
		Query2Mouse e_query2Button = new Query2Mouse(this);
		SendMouse e_sendButton = new SendMouse(this);
		PrevMouse e_prevButton = new PrevMouse(this);
		NextMouse e_nextButton = new NextMouse(this);
		ExecMouse e_execButton = new ExecMouse(this);
		PolicyMouse e_policyButton = new PolicyMouse(this);

		// Mouse listeners fire only for mouse clicks, not for keyboard activation of a focused
		// button as an ActionListener would.
		query1Button.addMouseListener(e_query1Button);
		query2Button.addMouseListener(e_query2Button);
		sendButton.addMouseListener(e_sendButton);
		prevButton.addMouseListener(e_prevButton);
		nextButton.addMouseListener(e_nextButton);
		execButton.addMouseListener(e_execButton);
		policyButton.addMouseListener(e_policyButton);
    }
 
    /** Constructor for BrokerGUI */
    public BrokerGUI(JFrame parent)
    {
	    // Supplies a default window title; no agent is set on this path.
	    this(parent, "ZennoZa Proving Service Broker");
    }

    /** Constructor for BrokerGUI */
    public BrokerGUI(JFrame parent, boolean bl)
    {
      this(parent);
    }

    /** Constructor for BrokerGUI */
    public BrokerGUI(JFrame parent, String title, boolean bl)
    {
      this(parent, title);
    }    
    
    /**
     * @return the JLabel containing the image
     */
    public JLabel getJLabel()
    {
	// Returns a fresh label wrapping the current image on each call rather than the displayed
	// imageLabel, or null when no image is loaded.
	if (image == null) return null;
		else {
      ImageIcon imageIcon = new ImageIcon (image) ;
      JLabel newLabel = new JLabel (imageIcon) ;
      return newLabel;
		}
    }
  
    /** Read a new image.
     * @param filename the name of an image file
     */
    public void readImage(String filename)
   {
      // On any read failure image becomes null, so later calls to height, width, getColor or
      // setColor must not follow a failed read.
      try {
          image = ImageIO.read(new java.io.File(filename));
      } catch (IOException e) {
          e.printStackTrace();
	  image = null;
      }
    }
  
    /** Show the image in the panel.
     * @param filename the name of an image file
     */
    public void showImage(String filename) 
    {
      // A null filename skips reading and just repaints the current image; after a failed read the
      // label keeps its previous icon while image is null.
      if(filename != null) readImage(filename);
			if(image != null) {
				imageIcon = new ImageIcon(image);
        imageLabel.setText(null);
        imageLabel.setIcon(imageIcon);
			}
      this.repaint();
    }
  
    /** Show the image in the panel.
     * @param img an image.
     */
    public void showImage(BufferedImage img) 
    {
			// A null argument is ignored, leaving the current image and icon in place before the
			// repaint.
			if(img != null) {
				image = img;
				imageIcon = new ImageIcon(image);
        imageLabel.setText(null);
        imageLabel.setIcon(imageIcon);
			}
      this.repaint();
    }

    /** Get the height of the image */
    public int height()
    {
      // Requires a loaded image; a BufferedImage needs no ImageObserver, so null is passed.
      return image.getHeight(null);
    }
  
    /** Get the width of the image */
    public int width()
    {
      return image.getWidth(null);
    }
  
    /** Get the color of a pixel.
    * @param x the x-position of the pixel.
    * @param y the y-position of the pixel.
    * @return the color of the pixel
    */
    public Color getColor(int x, int y)
    {
     // Coordinates must lie inside the image; the int-based Color constructor reads only the red,
     // green and blue bits, so the returned color is always opaque.
     return new Color(image.getRGB(x, y));
    }
  
    /** Set the color of a pixel.
    * @param x the x-position of the pixel.
    * @param y the y-position of the pixel.
    * @param color the Color to give the pixel
    */
    public void setColor(int x, int y, Color color)
    {
     // Writes the color's full ARGB value into the image; the label shows the change only after a
     // repaint.
     image.setRGB(x, y, color.getRGB());
    }

    /** 
     * Returns the query that is stored in the JTextArea.
     * 
     * @return The chosen query.
     */
    public String getQuery()
    {
    	// Returns the whole area text, including any user edits; the send and policy listeners
    	// attach this string to their events.
    	return queryTextArea.getText();
    }
    
    /** 
     * Replaces the text in the JTextArea with the query supplied.
     * 
     */
    public void setQuery(String query)
    {
    	// Each "<problem" match is highlighted together with the 33 characters after it, 41
    	// characters in all; existing highlights are not removed first.
    	queryTextArea.setText(query);
    	highlight(queryTextArea,"<problem",33);
    }
    
    /** 
     * Sets the services in the JTextField.
     * 
     */
    public void setServices(String srv)
    {
    	servicesTextField.setText(srv);
    }

    /** 
     * Sets the golog result in the JTextArea.
     * 
     */
    public void setGolog(String domain)
    {
    	gologTextArea.setText(domain);
    }

    /** 
     * Sets the policy result in the JTextArea.
     * 
     */
    public void setPolicy(String policy)
    {
    	policyTextArea.setText(policy);
    }

    /** 
     * Sets the result in the JTextArea.
     * 
     */
    public void setResult(String res)
    {
		// Old highlights are cleared before the text changes, then each "TstpCnfBrFPRefutation"
		// match is marked with 22 extra characters (43 in all) and each "% File       :" match
		// with 12 extra.
		removeHighlights(resultTextArea);
    	resultTextArea.setText(res);
	    highlight(resultTextArea,"TstpCnfBrFPRefutation",22);
	    highlight(resultTextArea,"% File       :",12);
    }

    /**
     * Highlights every non-overlapping occurrence of pattern plus the ext characters that follow
     * it, using the shared painter so removeHighlights can find them later.
     */
    public void highlight(JTextComponent comp, String pattern, int ext) {
	  // Look for the pattern, if we find it, highlight it.
	  try {
	 	 Highlighter hilite = comp.getHighlighter();
		 Document doc = comp.getDocument();
		 // Searching a snapshot string of the whole document gives match offsets that equal
		 // document offsets, since the text is read from position 0.
		 String text = doc.getText(0, doc.getLength());
		 int pos = 0;

		 // Search for pattern
		 while ((pos = text.indexOf(pattern, pos)) >= 0) {
		     // Create highlighter using private painter and apply around pattern
		     hilite.addHighlight(pos, pos+pattern.length()+ext, myHighlightPainter);
		     // Resuming past the highlighted span means a match starting inside it is skipped; a
		     // BadLocationException ends the search silently, keeping highlights already added.
		     pos += pattern.length()+ext;
		 }
	  } catch (BadLocationException e) {
	  }
	}

	/**
	 * Removes only highlights drawn by MyHighlightPainter; highlights made by any other painter
	 * stay in place.
	 */
	public void removeHighlights(JTextComponent comp) {
	  Highlighter hilite = comp.getHighlighter();
	  Highlighter.Highlight[] hilites = hilite.getHighlights();

	  for (int i = 0; i < hilites.length; i++) {
		  if (hilites[i].getPainter() instanceof MyHighlightPainter) {
			  hilite.removeHighlight(hilites[i]);
		  }
	  }
   }

	//--------------------------listener classes--------------------
	static class PolicyMouse extends MouseAdapter {
  	    private final BrokerGUI gui;

	    PolicyMouse(BrokerGUI g) {
		this.gui = g;
	    }

	    public void mouseClicked(MouseEvent ev) {
		// The source check keeps the listener from acting if it is ever registered on a different
		// component.
		if(ev.getSource()==gui.policyButton){
                    // Event type 6 carries the current query text as its only parameter.
                    GuiEvent g = new GuiEvent(this,6);
	            g.addParameter(gui.getQuery());
		    gui.myAgent.onGuiEvent(g);
		}
	    }
	}

	static class ExecMouse extends MouseAdapter {
  	    private final BrokerGUI gui;

	    ExecMouse(BrokerGUI g) {
		this.gui = g;
	    }

	    public void mouseClicked(MouseEvent ev) {
		if(ev.getSource()==gui.execButton){
		    // Event type 5 carries no parameters; the agent acts on its own plan state.
		    GuiEvent g = new GuiEvent(this,5);
		    gui.myAgent.onGuiEvent(g);
		}
	    }
	}

	static class NextMouse extends MouseAdapter {
  	    private final BrokerGUI gui;

	    NextMouse(BrokerGUI g) {
		this.gui = g;
	    }

	    public void mouseClicked(MouseEvent ev) {
		if(ev.getSource()==gui.nextButton){
		    // Event type 4 carries no parameters.
		    GuiEvent g = new GuiEvent(this,4);
		    gui.myAgent.onGuiEvent(g);
		}
	    }
	}

	static class PrevMouse extends MouseAdapter {
  	    private final BrokerGUI gui;

	    PrevMouse(BrokerGUI g) {
		this.gui = g;
	    }

	    public void mouseClicked(MouseEvent ev) {
		if(ev.getSource()==gui.prevButton){
		    // Event type 3 carries no parameters.
		    GuiEvent g = new GuiEvent(this,3);
		    gui.myAgent.onGuiEvent(g);
		}
	    }
	}

	static class SendMouse extends MouseAdapter {
  	    private final BrokerGUI gui;

	    SendMouse(BrokerGUI g) {
		this.gui = g;
	    }

	    public void mouseClicked(MouseEvent ev) {
		if(ev.getSource()==gui.sendButton){
                    // Event type 2 carries the current query text, the same payload the policy
                    // event uses.
                    GuiEvent g = new GuiEvent(this,2);
		    g.addParameter(gui.getQuery());
		    gui.myAgent.onGuiEvent(g);
		}
	    }
	}

	static class Query2Mouse extends MouseAdapter {
  	    private final BrokerGUI gui;
		String msHome;
	    Query2Mouse(BrokerGUI g) {
		this.gui = g;
		// The property is read once when the listener is built, so later changes to it do not
		// affect this button.
		msHome = System.getProperty("mathserv.home");
	    }

	    public void mouseClicked(MouseEvent ev) {
		if(ev.getSource()==gui.query2Button){
		      try {
				  // Loads the example query for this button; any failure here skips every step
				  // below and is only printed.
				  String query = Broker.readFile(msHome+"/examples/queries/owls/1.1/nd-query1.owl");
                  // Highlights are cleared before the new text is set so old query marks do not
                  // remain.
                  gui.removeHighlights(gui.queryTextArea);
		          gui.queryTextArea.setText(query);
		  	      // Clearing the output areas makes the window show no Golog domain, policy or
		  	      // result for the freshly loaded query.
		  	      gui.gologTextArea.setText("");
		  	      gui.policyTextArea.setText("");
		  	      gui.resultTextArea.setText("");
		  	      //reset the plan image
	  		      try {
	  			 	// The empty-plan image is reloaded from disk on every click, replacing
	  			 	// whatever plan image the agent last showed.
	  			 	gui.image = ImageIO.read(
	  				   new java.io.File(msHome + "/etc/images/BrokerEmpty.jpg"));
	  		      } catch (IOException ex) {
	  			 		ex.printStackTrace();
	  			 		gui.image = null;
	  		      }
	  
	  			  // When the reload fails the label keeps its old icon while gui.image is null.
	  			  if(gui.image != null) {
	  	    		gui.imageIcon = new ImageIcon(gui.image);
	  	    		gui.imageLabel.setIcon(gui.imageIcon);
	  			  }	
				  // "<mw:TstpFOFProblem" is 18 characters, so each match plus 21 following
				  // characters, 39 in all, is marked.
				  gui.highlight(gui.queryTextArea,"<mw:TstpFOFProblem",21);
				  // With empty text setResult only clears the result area's highlights; no pattern
				  // can match.
				  gui.setResult("");
				  } catch(Exception c){
			          // Exceptions are printed and swallowed, so the window may be left
			          // part-updated if a step after the file read fails.
			          c.printStackTrace();
			      }
		}
	    }
	}

	static class Query1Mouse extends MouseAdapter {
  	    private final BrokerGUI gui;
		String msHome;
  	    Query1Mouse(BrokerGUI g) {
		this.gui = g;
		msHome = System.getProperty("mathserv.home");
	    }

	    public void mouseClicked(MouseEvent ev) {
		if(ev.getSource()==gui.query1Button){
		      try {
				  // Mirrors the second query button with a different example file and highlight
				  // pattern.
				  String query = Broker.readFile(msHome+"/examples/queries/owls/1.1/anyResult.owl");
                  gui.removeHighlights(gui.queryTextArea);
		          gui.queryTextArea.setText(query);
		  	      gui.gologTextArea.setText("");
		  	      gui.policyTextArea.setText("");
		  	      gui.resultTextArea.setText("");
		  	      //reset the plan image
	  		      try {
	  			 	gui.image = ImageIO.read(
	  				   new java.io.File(msHome + "/etc/images/BrokerEmpty.jpg"));
	  		      } catch (IOException ex) {
	  			 		ex.printStackTrace();
	  			 		gui.image = null;
	  		      }
	  
	  			  if(gui.image != null) {
	  	    		gui.imageIcon = new ImageIcon(gui.image);
	  	    		gui.imageLabel.setIcon(gui.imageIcon);
	  			  }	
				  // "<mw:TstpCNFProblem" is 18 characters; with 25 following characters each
				  // highlight spans 43.
				  gui.highlight(gui.queryTextArea,"<mw:TstpCNFProblem",25);
				  gui.setResult("");
				  } catch(Exception c){
			          c.printStackTrace();
			      }
		}
	    }
    }
	//----------------------------------------------------------------------
    
	
    
    /** Class MyHighLightPainter
    * 
    */
    public static class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
      
      //~ Instance fields --------------------------------------------------------
      
	  private final BrokerGUI gui;
      //~ Constructors -----------------------------------------------------------
      
      /**
       * Instantiates a new My highlight painter.
       * 
       * @param g the owning GUI
       * @param c color of highlight
       */
      public MyHighlightPainter(BrokerGUI g, Color c) {
          // The painter class mainly acts as a marker: removeHighlights identifies this window's
          // highlights by an instanceof test on it.
          super(c);
          // The owning window is stored, though painting itself is left to the superclass.
          this.gui = g;
      }
    }

}
