/*
 * Checked exception carrying only a message, with no extra state.
 */
package dravetro.instr;

public class InstructionMetaException extends Exception{
	private static final long serialVersionUID=1L;
	
	public InstructionMetaException(String message){
		super(message);
	}
}
