package org.zennoza.reasoning.parser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zennoza.reasoning.logic.Argument;
import org.zennoza.reasoning.logic.BindingConstraints;
import org.zennoza.reasoning.logic.Constant;
import org.zennoza.reasoning.logic.Literal;
import org.zennoza.reasoning.logic.Predicate;
import org.zennoza.reasoning.logic.Variable;
import org.zennoza.reasoning.planning.Action;
import org.zennoza.reasoning.planning.State;
import org.zennoza.reasoning.planning.Task;

// -------------------------------------------------------------

/**
 *  This class parses string representations of planning problems
 *  into states and actions.
 *  
 *  Syntax for states, actions and objects is pretty simple,
 *  everything alphanumeric except
 *  Predicates, tasks begin with alpha
 *  Variables begin lowercase
 *  Constants begin uppercase
 *  comma separated arguments within parens 
 *  comma separated predicates and binding constraints in braces {} 
 *  states and actions are begun with a keyword followed by a braced body
 */
// ---------------------------------------------------------------
public class Parser
{

// ===============================================================
// Constants
// ===============================================================
    private final static String PREDICATE_REGEX = "[a-zA-Z]+[0-9]*";
    /**
     * Variables are lowercase and constants uppercase, so no argument can match both patterns.
     */
    private final static String VARIABLE_REGEX = "[a-z]+[0-9]*";
    public final static String CONSTANT_REGEX = "[A-Z]+[0-9]*";
    
    //argument to a predicate, could be variable or constant, with whitespace
    private final static String PREDARG_REGEX = "\\s*(?:" + VARIABLE_REGEX + "|" + CONSTANT_REGEX+")\\s*";
    /**
     * An empty argument list is allowed, so "on()" is a valid literal.
     */
    private final static String PREDARGS_REGEX = makeArgumentsRegex(PREDARG_REGEX);
    
    //negated or not
    private final static String NOT_REGEX = "(?:!|~)";
    
    //a literal consisting of a predicate, with optional ! or ~ and whitespace, and any number of args
    private final static String LITERAL_REGEX = "\\s*" + NOT_REGEX + "?" + "\\s*" + PREDICATE_REGEX + "\\s*\\("+"\\s*"+PREDARGS_REGEX+"\\s*\\)" + "\\s*";
    
    //any number of literals comma separated between braces
    private final static String LITERAL_LIST_REGEX = "\\s*\\{\\s*" + makeArgumentsRegex(LITERAL_REGEX) + "\\s*\\}\\s*";
    
    //state{...list of literals}
    private final static String STATE_REGEX = "\\s*(?:state|goal|initial)\\s*\\{"+makeArgumentsRegex(LITERAL_REGEX) + "}\\s*";
    
    /**
     * Task names may contain dashes, but only after the leading letters and digits, such as
     * "pick-up".
     */
    private final static String TASK_REGEX = "[a-zA-Z]+[0-9]*[-a-zA-Z]*";
    
    //a binding constraint  Variable != Variable, with whitespace
    private final static String CONSTRAINT_REGEX = "\\s*" + VARIABLE_REGEX + "\\s*!=\\s*" + VARIABLE_REGEX + "\\s*";
    
    //any number of binding constraints
    private final static String CONSTRAINT_LIST = makeArgumentsRegex(CONSTRAINT_REGEX);
    
    //action {...task, literallist, literallist, constraintlist}
    private final static String ACTION_REGEX = "\\s*action\\s*\\{\\s*(" +TASK_REGEX+ ")\\s*pre\\s*(" + LITERAL_LIST_REGEX +
                                               ")\\s*post\\s*(" + LITERAL_LIST_REGEX +
                                               ")\\s*constraints\\s*(\\{\\s*" + CONSTRAINT_LIST +
                                               "\\s*\\})\\s*\\}\\s*";

// ===============================================================
// Attributes
// ===============================================================
    
    //a vector of states
    private Vector states;
    
    //one of these states will be an initial and goal state, respectively
    //these are indices into the vector of states
    private int initialIndex = -1;
    private int goalIndex = -1;
    
    //vector of actions
    private Vector actions;

// ===============================================================
// Constructor
// ===============================================================
    
    
   
    
    /**
     *  Create the parser from a string of states and actions,
     *  each section beginning with action, state, initial or goal
     *  followed by its body in braces
     *  
     *  @param fileContents the whole file in one string
     */
    public Parser( String fileContents ) throws Exception
   	{
        states = new Vector();
        actions = new Vector();
        String text = fileContents;
        
        // Each pass consumes one braced section from the front of text. Leftover whitespace ends
        // the loop, and anything else must start with a known keyword.
        while(!text.trim().equals(""))//while junk to parse
        {
            String trimmed = text.trim();
            // The keyword is tested by prefix only. The regex in parseAction or parseState then
            // checks the whole section.
            if(trimmed.startsWith("action"))//trying to parse an action
            {
                int openBrace = trimmed.indexOf("{");
                if(openBrace == -1)
                {
                    throw new Exception("action without opening brace");
                }
                
                // The returned index counts from the opening brace, not from the start of trimmed,
                // so openBrace is added back to find the closing brace in trimmed. For "action
                // {a{b}}", openBrace is 7, the helper gets "{a{b}}" and returns 5, and the action
                // text ends at 7 + 5 = 12.
                int indexOfMatchingParen = indexOfMatchingParen(trimmed.substring(openBrace),'{','}');
                
                Action action = parseAction(trimmed.substring(0,openBrace + indexOfMatchingParen + 1));
                
                if(action == null)
                {
                    throw new Exception("Unparsable action");
                }
                actions.add(action);
                text = trimmed.substring(openBrace+indexOfMatchingParen+1);
            }
            else if(trimmed.startsWith("state") || trimmed.startsWith("initial") || trimmed.startsWith("goal"))//parsing a state or goal or initial
            {
                int openBrace = trimmed.indexOf("{");
                if(openBrace == -1)
                {
                    // The same message is used here even though this branch handles state, initial
                    // and goal sections.
                    throw new Exception("action without opening brace");
                }
                
                int indexOfMatchingParen = indexOfMatchingParen(trimmed.substring(openBrace),'{','}');
                
                State state = parseState(trimmed.substring(0,openBrace+indexOfMatchingParen+1));
                if(state == null)
                {
                    throw new Exception("Unaparsable state");
                }
                states.add(state);
                // Initial and goal are recorded by their position in states, so any number of
                // plain "state" sections may come before or after them. Each may appear at most
                // once, and a second one throws.
                if(initialIndex == -1 && trimmed.startsWith("initial"))//more states could be before initial
                {
                    initialIndex = states.size()-1;
                }
                else
                {
                    if(initialIndex != -1 && trimmed.startsWith("initial"))
                    {
                        throw new Exception("Multiple initial states!");
                    }
                    else if(goalIndex == -1 && trimmed.startsWith("goal"))
                    {
                        goalIndex = states.size()-1;
                    }
                    else if(goalIndex != -1 && trimmed.startsWith("goal"))
                    {
                        throw new Exception("Multiple goal states");
                    }
                }
                text = trimmed.substring(openBrace+indexOfMatchingParen+1);
            }
            else//bad string
            {
                throw new Exception("Unknown string start: " + trimmed);
            }
        }
    }
   
// ===============================================================
// Methods
// ===============================================================
    
    /**
     *  Create a parser from the contents of a file, whitespace doesn't matter
     *  
     *  @return the parser
     */
    public static Parser loadFromFile(String fileLoc) throws FileNotFoundException, IOException, Exception
    {
        // Lines are rejoined with "\n". The grammar treats all whitespace alike, so line breaks do
        // not change the result.
        BufferedReader reader = new BufferedReader( new FileReader(fileLoc));

        String content = "";
        String line = reader.readLine();

        while( null != line )
        {
            content += line + "\n";
            line = reader.readLine();
        }
        
        reader.close();
        return new Parser(content);
    }
    
    public Vector getStates()
    {
        // Vector.clone is shallow. Callers get their own list but share the State objects.
        return (Vector)states.clone();
    }
    
    public State getGoalState()
    {
        // The index stays -1 when the input had no goal section, and then null is returned.
        if(goalIndex == -1 || goalIndex >= states.size())
        {
            return null;
        }
        return (State)states.get(goalIndex);
    }
    
    public State getInitialState()
    {
        // The index stays -1 when the input had no initial section, and then null is returned.
        if(initialIndex == -1 || initialIndex >= states.size())
        {
            return null;
        }
        return (State)states.get(initialIndex);
    }
    
    public State[] getStatesArray()
    {
        State[] stateArray = new State[states.size()];
        int index = 0;
        for(Iterator it = states.iterator(); it.hasNext(); )
        {
            stateArray[index] = (State)it.next();
            index++;
        }
        return stateArray;
    }
    
    public Vector getActions()
    {
        return (Vector)actions.clone();
    }
    
    public Action[] getActionsArray()
    {
        Action[] actionArray = new Action[actions.size()];
        int index = 0;
        for(Iterator it = actions.iterator(); it.hasNext(); )
        {
            actionArray[index] = (Action)it.next();
            index++;
        }
        return actionArray;
    }
    
    /**
     *  make a regex to match a comma separated set of args that all match the given regex
     *  
     *  @param regex regex matching a single argument
     *  @return regex to match a comma separated list of things matching regex
     */
    private static String makeArgumentsRegex(String regex)
    {
        String commaregex = "\\s*";
        String args = "(?:" + regex + "\\s*,\\s*)*";
        // This matches either nothing but whitespace or one or more items separated by commas.
        // With a single-letter item regex it matches "", "a" and "a , b", but not "a," because a
        // trailing comma is left unmatched.
        return "(?:\\s*|" + args + regex + ")";
    }
    
    /**
     *  make a regex to match a comma separated set of captured single arguments
     *  
     *  @param regex regex matching a single argument
     *  @return regex to match comma separated, captured list of things matching regex
     */
    private static String makeCapturedArgumentsRegex(String regex)
    {
        String commaregex = "\\s*";
        String args = "(?:(" + regex + ")\\s*,\\s*)*";
        // Each argument is captured, but the repeated group keeps only the last capture it
        // matched, so earlier items in a long list are not available as groups.
        String temp = "(?:\\s*|" + args + "\\s*(" + regex + "))";
        System.err.println(temp);
        return temp;
    }

    /**
     *  parse a variable
     *  
     *  makes the lowercase let/digit string into a Variable
     *  
     *  @param str string to parse
     *  @return the thing, null on failure
     */
    public static Variable parseVariable( String str )
    {
        // Surrounding whitespace is allowed, but the text must be exactly one token. "x y" has two
        // tokens and returns null.
        StringTokenizer tokenizer = new StringTokenizer(str);
        if(!tokenizer.hasMoreTokens())
        {
            return null;
        }
        String token = tokenizer.nextToken();
        if(!token.matches(VARIABLE_REGEX))
        {
            return null;
        }
        if(tokenizer.hasMoreTokens())
        {
            return null;
        }
        return new Variable(token);
    }
    
    /**
     *  parse a constant
     *  
     *  makes the uppercase let/digit string into a Constant
     *  
     *  @param str string to parse
     *  @return the thing, null on failure
     */
    public static Constant parseConstant( String str )
    {
        StringTokenizer tokenizer = new StringTokenizer(str);
        if(!tokenizer.hasMoreTokens())
        {
            return null;
        }
        String token = tokenizer.nextToken();
        if(!token.matches(CONSTANT_REGEX))
        {
            return null;
        }
        if(tokenizer.hasMoreTokens())
        {
            return null;
        }
        return new Constant(token);
    }

    /**
     *  parse a predicate
     *  
     *  makes the alphabet/digit string into a predicate
     *  
     *  @param str string to parse
     *  @return the thing, null on failure
     */
    public static Predicate parsePredicate( String str )
    {
        StringTokenizer tokenizer = new StringTokenizer(str);
        if(!tokenizer.hasMoreTokens())
        {
            return null;
        }
        String token = tokenizer.nextToken();
        if(!token.matches(PREDICATE_REGEX))
        {
            return null;
        }
        if(tokenizer.hasMoreTokens())
        {
            return null;
        }
        return new Predicate(token);
    }
    
    /**
     *  parse a task
     *  
     *  makes the alpha/digit/dash string into a task
     *  
     *  @param str string to parse
     *  @return the thing, null on failure
     */
    public static Task parseTask( String str )
    {
        StringTokenizer tokenizer = new StringTokenizer(str);
        if(!tokenizer.hasMoreTokens())
        {
            return null;
        }
        String token = tokenizer.nextToken();
        if(!token.matches(TASK_REGEX))
        {
            return null;
        }
        if(tokenizer.hasMoreTokens())
        {
            return null;
        }
        return new Task(token);
    }
    
    /**
     *  parse a literal
     *  
     *  matches with regex, pulls the predicate and args out
     *  
     *  @param str string to parse
     *  @return the thing, null on failure
     */
    public static Literal parseLiteral( String str )
    {
        if( !str.matches( LITERAL_REGEX ))
        {
            return null;
        }
        // Splitting with limit -1 keeps trailing empty strings. "on(x)" gives ["on", "x", ""]
        // (length 3), and "on()" gives ["on", "", ""]. Anything with more parentheses gives more
        // parts and is rejected.
        String[] bits = str.split("\\(|\\)", -1);//split on parens, keeping trailing empty parts
        if(bits.length < 2 || bits.length > 3)
        {
            return null;
        }
        
        // "!on" or "~on" splits into ["", "on"], and the empty leading part marks negation. Text
        // before the sign, such as "a!on", leaves a non-blank first part and is rejected.
        String[] predStrings = bits[0].split(NOT_REGEX);//part before paren
        if(predStrings.length < 1 || predStrings.length > 2 || ( predStrings.length == 2 && !predStrings[0].matches("\\s*")))
        {
            return null;
        }
        boolean isAffirmative = true;
        Predicate pred = null;
        if(predStrings.length == 2)//negation sign before the predicate
        {
            isAffirmative = false;
            pred = parsePredicate(predStrings[1]);
        }
        else
        {
            pred = parsePredicate(predStrings[0]);
        }
        
        if(pred == null)
        {
            return null;
        }
        
        String[] args = bits[1].split(",", -1);
        // "on( )" yields one blank piece, which means a literal with no arguments, not one empty
        // argument.
        if(args.length == 1 && args[0].matches("\\s*"))//no args
        {
            return new Literal(pred, new Argument[0], isAffirmative);
        }
        
        Argument[] actualArgs = new Argument[args.length];
        
        for(int i = 0; i < args.length; i++)
        {
            // Variables are all-lowercase and constants all-uppercase, so at most one of the two
            // parses succeeds and the order of the tries does not matter.
            Variable v = parseVariable(args[i]);
            Constant c = null;
            if(v == null)
            {
                c = parseConstant(args[i]);
            }
            if(v != null)
            {
                actualArgs[i] = v;
            }
            else if(c == null)
            {
                return null;//unparsable arg, so unparsable literal
            }
            else
            {
                actualArgs[i] = c;
            }
        }
        return new Literal(pred, actualArgs, isAffirmative);
    }

    /**
     *  parse a state
     *  
     *  matches with regex, then parses the literal list
     *  
     *  @param str string to parse
     *  @return the thing, null on failure
     */
    public static State parseState( String str )
    {
        // The regex checks the keyword and literal syntax before the body is split apart.
        if( !str.matches( STATE_REGEX ))
        {
            return null;
        }
        
        
        //Found start of some literal list thing
        //parse it exactly, and do things with it
        int braceIndex = str.indexOf('{');
        if(braceIndex == -1)
        {
            return null;
        }
        // The text from the first brace onward is the braced literal list that parseLiteralList
        // expects.
        Literal[] literals = parseLiteralList(str.substring(braceIndex));
        if(literals == null)
        {
            return null;
        }
        
        return new State(literals);
    }
    
    
    public static String sectionUntilMatchingParen( String str, char begin, char end )
    {
        int index = indexOfMatchingParen(str, begin, end);
        if(index == -1)
        {
            return null;
        }
        // This drops both delimiters, so "{hi {there}}" gives "hi {there}". For "{hi" it gives
        // null.
        return str.substring(1, index);
    }
    
    public static int indexOfMatchingParen( String str, char begin, char end )
    {
        // The string must start with the opening character, otherwise this throws. An empty string
        // fails on charAt. The result is the index of the matching close, or -1 if the string ends
        // while still unbalanced. For "{hi {there}}" it is 11.
        if(str.charAt(0) != begin)
        {
            throw new IllegalArgumentException("String doesn't begin with \""+begin+"\"");
        }
        int nOpenBraces = 1;
        
        // Nesting is counted only for begin and end. Other bracket kinds and quotes are ignored.
        for(int i = 1; i < str.length(); i++)
        {
            if(str.charAt(i) == begin)
            {
                nOpenBraces++;
            }
            if(str.charAt(i) == end)
            {
                nOpenBraces--;
            }
            if(nOpenBraces == 0)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     *  Break a string like
     *  {on(flooor, floor), on(ceiling, ceiling)} 
     *  into literals individually, and return them as an array
     *  
     **/
    public static Literal[] parseLiteralList( String str )
    {
        if(!str.matches(LITERAL_LIST_REGEX))
        {
            return null;
        }
        
        // A well-formed list "{on(x)}" splits into ["", "on(x)", ""]. Nested braces would give
        // more parts and are rejected.
        String[] braceSplit = str.split("\\{|\\}", -1);
        if(braceSplit.length < 2 || braceSplit.length > 3)
        {
            return null;
        }
        
        // There is no limit here, so trailing empty pieces are dropped. "{}" and "{ }" both come
        // down to a single blank piece, handled as the empty list.
        String[] thingies = braceSplit[1].split(",");//commas are totes ambiguous
        if(thingies.length == 1 && thingies[0].matches("\\s*"))
        {
            return new Literal[0];
        }
        
        Vector litList = new Vector();//list of literals, to be built
        
        for(int i = 0; i < thingies.length; i++)
        {
            String temp = thingies[i];
            Literal lit = parseLiteral(temp);
            
            int subindex = 1;
            // Splitting the list on commas also splits inside parentheses, so a literal with
            // several arguments arrives in pieces. Pieces are joined back with their comma until
            // they parse. For example, "on(x, y), on(x, TABLE)" splits into "on(x", " y)", " on(x"
            // and " TABLE)". "on(x" fails, and "on(x, y)" then parses, consuming the next piece by
            // advancing i.
            while(lit == null && i < thingies.length-1)//if it didn't parse, maybe because of an extra comma somewhere
            {
                // subindex stays 1, but i grows on each pass, so this is always the piece right
                // after the last one joined.
                String other = thingies[i+subindex];
                temp = temp + "," + other;//put back the comma removed by the split
                lit = parseLiteral(temp);
                i++;
            }
            // This is reached only when joining up to the last piece still gives no literal, and
            // then the whole list fails.
            if(lit == null)
            {
                return null;
            }
            litList.add(lit);
        }
        Literal[] toRet = new Literal[litList.size()];
        for(int i = 0; i < litList.size(); i++)
        {
            toRet[i] = (Literal)litList.get(i);
        }
        return toRet;
    }
    
    /**
     *  Break an action string into its literal components
     *  
     * @param str the string
     * @return the actual action, null on failure
     */
    public static Action parseAction( String str )
    {
        Pattern actionPattern = Pattern.compile(ACTION_REGEX);
        Matcher actionMatcher = actionPattern.matcher(str);
        if(!actionMatcher.matches())
        {
            System.out.println("didnt match: " + str);
            return null;
        }    
        // Only the task, pre, post and constraints groups in ACTION_REGEX capture, and everything
        // else uses (?:), so a correct match always has exactly four groups.
        if(actionMatcher.groupCount() != 4)
        {
            System.out.println("Wrong groupcount");
            return null;
        }
        // The task is built straight from the group because ACTION_REGEX has already matched it
        // against TASK_REGEX.
        Task t = new Task(actionMatcher.group(1));
        Literal[] pre = parseLiteralList(actionMatcher.group(2));
        Literal[] post = parseLiteralList(actionMatcher.group(3));
        BindingConstraints cons = parseBindingConstraints(actionMatcher.group(4));
        if(t == null || pre == null || post == null || cons == null)
        {
            System.out.println("something was null");
            return null;
        }
        return new Action(t,pre,post,cons);
    }
    
    /**
     *  parse a string representing the binding constraints from an action, of the form
     *  
     *  {x != y, a != q, ...}
     *  
     *  into a BindingConstraints object
     *  
     * @param str the string
     * @return the binding constraints, null on failure
     */
    public static BindingConstraints parseBindingConstraints( String str )
    {
        // The braces are required here, so an empty body must still be written as "{}".
        String regexStr = "\\{\\s*" + makeArgumentsRegex(CONSTRAINT_REGEX) + "\\s*\\}";
        Pattern p = Pattern.compile(regexStr);
        Matcher m = p.matcher(str);
        if(!m.matches())
        {
            return null;
        }
        
        //un-apply braces
        BindingConstraints consts = new BindingConstraints();
        
        // Constraint bodies contain no braces, so the first "{" and the first "}" bound the whole
        // list.
        int openBrace = str.indexOf( "{" );
        int closeBrace = str.indexOf( "}" );
        if(openBrace == -1 || closeBrace == -1 || closeBrace <= openBrace)
        {
            return null;
        }
        str = str.substring(openBrace+1, closeBrace).trim();
        
        // An empty body returns a BindingConstraints with no constraints added, not null.
        if( str.length() == 0 )
        {
            return consts;//vec of 0 is no constraint
        }
        
        //break apart each constraint
        String[] consStr = str.split(",");
        
        for(int i = 0; i < consStr.length; i++)
        {
            // "x != y" splits into "x " and " y". parseVariable tolerates the surrounding spaces
            // but rejects constants such as "A".
            String[] vars = consStr[i].split("!=");
            if(vars.length != 2)
            {
                return null;
            }
            Variable var1 = parseVariable(vars[0]);
            if(var1 == null)
            {
                return null;
            }
            Variable var2 = parseVariable(vars[1]);
            if(var2 == null)
            {
                return null;
            }
            // The constraints object returned by addConstraint replaces consts, so the result of
            // each call must be kept.
            consts = consts.addConstraint(var1, var2);
        }
        return consts;
    }

    /**
     * This demonstrates literal, brace and constraint parsing on sample inputs and prints the
     * results. The combined problem string is whitespace-free between sections, which the
     * constructor accepts.
     */
    public static void main( String[] args )
    {
        
        Literal stringLiteral1 = null;
        String strLit1 = "  on ( )";
        String strLit2 = "on(B1, A)";
        String strLit3 = " on  (z,y,x  )  ";
        String strLit4 = "on(FLOOR)";

        stringLiteral1 = parseLiteral(strLit1);
        System.out.println(stringLiteral1);
        stringLiteral1 = parseLiteral(strLit2);
        System.out.println(stringLiteral1);
        stringLiteral1 = parseLiteral(strLit3);
        System.out.println(stringLiteral1);
        stringLiteral1 = parseLiteral(strLit4);
        System.out.println(stringLiteral1);
        
        String[] braces = new String[5];
        braces[0]="{hi}";
        braces[1]="{hi";
        braces[2]="{hi {there}}";
        braces[3]="{hi {sup} {whats { good } } }";
        braces[4]="{{{{{{hi}}}} hi {} {} {}} {{} {} {{}}}}";
        for(int i = 0; i < braces.length; i++)
        {
            System.out.println(sectionUntilMatchingParen(braces[i], '{', '}'));
        }
        
        String[] consts = new String[5];
        consts[0]="x != y";
        consts[1]="";
        consts[2]="A != B";
        consts[3]="a ! = B   ";
        consts[4]="a != c";
        for(int i = 0; i < consts.length; i++)
        {
            System.out.println(consts[i].matches(CONSTRAINT_REGEX));
        }
        
        String stateString1 = "state{}";
        String stateString2 = "state{on()}";
        String stateString3 = "state{   on ()  }";
        String stateString4 = "state{ on(), on() }";
        String stateString5 = "state { on(TREE), onTop(x, FLOOR) }";
        
        String[] actionStrings = new String[3];
        actionStrings[0] = "action {move pre {on(x, y), on(x, TABLE)} post {on(y, x)} constraints{}}";
        actionStrings[1] = "action {move pre {on(x, y), on(x, TABLE)} post {on(y, x)} constraints{x != y}}";
        actionStrings[2] = "action {move pre {on(x, y), on(x, TABLE)} post {on(y, x)} constraints{x != y, x != z}}";
        
        String problemString = actionStrings[0]+stateString1+actionStrings[1]+stateString2+actionStrings[2]+stateString3;
        
        Parser parser;
        try
        {
            parser = new Parser(problemString);
            
            System.out.println("States:");
            for(Iterator it = parser.getStates().iterator(); it.hasNext(); )
            {
                System.out.println(it.next());
            }
            System.out.println("Actions:");
            for(Iterator it = parser.getActions().iterator(); it.hasNext(); )
            {
                System.out.println(it.next());
            }
        }
        catch(Exception e)
        {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
        
        
        
        
    }

    
};
