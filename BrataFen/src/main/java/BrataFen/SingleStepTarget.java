package BrataFen;

import AsmDasmPkg.AsmDasm;

import MacraigorApiPkg.MacraigorApi;

import UnsignedNumberPkg.UnsignedNumber;

import java.io.IOException;
import java.io.StreamTokenizer;

import javax.swing.JTextArea;

class SingleStepTarget extends APIAction {
    
    boolean GetParametersAndRun(MacraigorApi APIJni,
                                StreamTokenizer ParameterTokens,
                                JTextArea   RespjTextArea) throws NumberFormatException,IOException  {
        final int MAX_ASM_LINE_LENGTH = 16;
        boolean return_value;
        AsmDasm Disassembler;
        
        // Assembly Family
        String asm_family = APIJni.GetAssemblyLanguageType(APIJni.GetActiveDevice());

        // Instructions to Execute
        int count = 1;
        if(ParameterTokens.nextToken() != StreamTokenizer.TT_EOF ){
            count = Integer.parseInt(ParameterTokens.sval);
        }

        // Declare these ahead of the step since we may need em
        long [] ignore = new long[2];
        long  [] address_mask = new long[1];
        // registers[0] is used as the program counter throughout the rest of this method.
        long [] registers = new long[APIJni.CpuStateRegisterListCount()];
                
        // Give it a try
        if((return_value = APIJni.SingleStep(count,ignore)) == false)
            return return_value;

        // After a successfull step read back the values of the registers
        APIJni.ReadCpuStateRegisters(registers);

        // ZeroFill stays on through both output paths below and is reset just before the return;
        // nothing returns in between.
        UnsignedNumber.ZeroFill(true);
        for(int i=0;i<APIJni.CpuStateRegisterListCount();i++){
            RespjTextArea.append(APIJni.CpuStateRegisterNameList(i) + ": 0x" +
                                 UnsignedNumber.LongToHexString(registers[i],APIJni.GetCpuSize()) + "  ");
        }
        RespjTextArea.append("\n");

            
        // now read in memory at the new pc and
        // dasm the code. This will probably need modified later
        // for RISC machines, but for now a variable length instruction
        // processor will do.
        Disassembler = new AsmDasm();

        // The mask from GetInstructionSetModifier is applied to the PC before it is used to read
        // memory and print the address.
        int instruction_set_modifier = APIJni.GetInstructionSetModifier(registers[0],address_mask);
    	registers[0] &= address_mask[0];
        int cpu_size = APIJni.GetCpuSize();
        // 
        // Horrible hack to determine the cpu size when the PC is not actually representative
        // -- This is used when running in IA32-e mode to differentiate between a long
        //    mode code segment and a compatibiliy mode code segment
        //
        if((APIJni.GetDeviceName(APIJni.GetActiveDevice())).equalsIgnoreCase("ATOM")){
            long efer[] = new long[1];
            long csarbyte[] = new long[1];
            
            final long EFER_LMA_IA32E   = 0x0000000000000400L;
            final long CSARBYTE_L_64BIT = 0x0000000000002000L;
            // Both the EFER LMA bit and the csarbyte L bit must be set for 64; if either is clear
            // the size is 32. If either read fails, cpu_size keeps the GetCpuSize value.
            if(((return_value = APIJni.ReadRegister("efer",efer)) == true) &&
                ((return_value = APIJni.ReadRegister("csarbyte",csarbyte))) == true){
                // assume 32 bit mode
                cpu_size = 32;
                    
                // if we are in Long Mode IA32-e
                if(((efer[0] & EFER_LMA_IA32E) == EFER_LMA_IA32E) &&
                    ((csarbyte[0] & CSARBYTE_L_64BIT) ==CSARBYTE_L_64BIT)){
                    cpu_size = 64;
                }
            }    

        }

        int buffer_size;
        // The read length is the distance from the PC to the top of the address space, capped at
        // 16. In 32-bit mode a PC of 0xFFFFFFF8 gives 7 bytes and 0x1000 gives 16. cpu_size only
        // affects this sizing; printed addresses still use GetCpuSize.
        if(cpu_size == 32){
            buffer_size = (int)((Math.abs(0x00000000FFFFFFFFL - registers[0]) < MAX_ASM_LINE_LENGTH ) ?
                                 Math.abs(0x00000000FFFFFFFFL - registers[0]) : MAX_ASM_LINE_LENGTH);
        }else{
            buffer_size = (int)((Math.abs(0xFFFFFFFFFFFFFFFFL - registers[0]) < MAX_ASM_LINE_LENGTH ) ?
                                 Math.abs(0xFFFFFFFFFFFFFFFFL - registers[0]) : MAX_ASM_LINE_LENGTH);
        }

        if(Disassembler.SetCpu(asm_family,instruction_set_modifier,APIJni.CurrentEndian())){
            int opcode_size = Disassembler.SmallestOpcodeSize();
            byte[] opcode = new byte[buffer_size];
            StringBuffer mneumonic = new StringBuffer(200);
            mneumonic.insert(0,"<unknown opcode>");
            // An easy way to print out the asm line at the current pc.
            int len = 0;
            // The whole buffer is read in one call with an access size of 1.
            if((return_value = APIJni.ReadMemory(registers[0],1,AddressSpace.Index(APIJni.GetActiveDevice()),opcode)) == true){
                // consecutive read until we decode an instruction
        	int opcode_length = opcode_size;
        	// The decode length grows by the smallest opcode size until the disassembler returns
        	// text or the buffer is used up. With a size of 2 and a 16-byte buffer it tries 2, 4,
        	// ... 16. If none decodes, "<unknown opcode>" is printed.
        	while((opcode_length <= opcode.length) &&
                      (len = Disassembler.Disassemble(opcode_length,opcode).length()) == 0)
        	    opcode_length+=opcode_size;
                // if we got it, give it to StringBuffer for further manipulation
        	if(len > 0)
        	    mneumonic.replace(0,mneumonic.length(),Disassembler.Disassemble(opcode_length,opcode));

                // Print out the opcode for funzies
                RespjTextArea.append("0x" + UnsignedNumber.LongToHexString(registers[0],APIJni.GetCpuSize()) + " : " +
                                     mneumonic + "\n");
            }
        }else{
            // When no disassembler is set up for this family, a single int is read at the PC and
            // printed raw.
            int []opcode = new int[1];
            int address_space = AddressSpace.Index(APIJni.GetActiveDevice());
            if((return_value = APIJni.ReadMemory(registers[0],address_space,opcode)) == true){
                RespjTextArea.append("0x" + UnsignedNumber.LongToHexString(registers[0],APIJni.GetCpuSize())+ " : 0x");
                // Print out the opcode for funzies
                RespjTextArea.append(UnsignedNumber.IntToHexString(opcode[0])+"\n");
            }
        }
        UnsignedNumber.ZeroFill(false);
        return return_value;
    }

    
    
}
