package org.zennoza.atp;

/**
 * This interface has to be implemented by every ATP system in order to be 
 * interfaced by MathServ. 
 * Every ATP system is made accessible under the web service call
 * <code>prove</code>, i.e., each ATP system is also independently accessible 
 * via SOAP calls. 
 * In order to provide for a general interface, it is recommended for the ATP 
 * system to respond according to the TPTP Technical Standards for agent 
 * communication.
 * <p>
 * Note that this interface is JAX-RPC compliant, in particular, it allows for 
 * overloading of methods (which is in contrast to the SOAP Specification) as 
 * long as the methods are not called remotely.
 *
 */
public interface ATPInterface {

/**
 * Call a theorem prover with a FOF problem represented in a certain 
 * <code>format</code> and a timeout.
 * 
 * @param problem A FOF problem in a certain <code>format</code>
 * @param format The format of the input problem, for example, "OMDoc" or "TSTP"
 * @param timeout The timeout in seconds
 * @param atpConcept If <code>null</code>, the class path of the object
 *                   is used for the OWL URI. If not <code>null</code>,
 *                   the string is used as the OWL URI of the ATP.
 *
 * @return An OMDoc proof if a proof exists; "NoProofFound" if no proof could be 
 *         found within the prescribed time limit or the prover found that the 
 *         problem is not a theorem; "ProverError" if something went wrong during 
 *         the execution of the prover; a string indicating the status of the 
 *         output or an explanatory message
 */
public String prove (String problem, String format, int timeout, String atpConcept);


} // ATPInterface
