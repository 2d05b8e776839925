/*
 * Reads an OWL-S file named on the command line, parses it as XML and prints the local name of its
 * root element.
 */
package org.zennoza.owls;

import org.jdom.Element;
import org.zennoza.core.BasicService;
import org.zennoza.onto.OWLJDom;

public class MathserveClient extends BasicService
{

	private OWLJDom owlJDom = OWLJDom.getInstance();
	
	public void callMathserve(String input, String occam4)
	{
		try
		{
			String owls = this.readFile(input);
			Element owlroot = owlJDom.getRootElement(owls);
			System.out.println("root: "+owlroot.getName());
		}
		catch(Exception e)
		{
			
		}
	}
	
	
	public static void main(String[] args) throws Exception
	{
		// Runs only with at least two arguments; with fewer it does nothing and prints nothing.
		if(args.length > 1)
		{
			MathserveClient cl = new MathserveClient();
			cl.callMathserve(args[0], args[1]);
		}
	}
	
}
