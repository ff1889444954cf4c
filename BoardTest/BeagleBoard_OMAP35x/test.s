@ Program that BoardTest.BeagleBoard_OMAP35x RunProgram downloads, built in this folder with:
@   arm-none-eabi-as -o test.o test.s
@   arm-none-eabi-ld -Ttext=0x40200000 -e _start -o test.elf test.o
@ At RAM_START 0x40200000: start +0x0, main +0x80, exit +0x1B4, variable +0x200.

	.text
	.global	_start
_start:
	mov	r1, #0		@ R1 and the variable read 0 at main
	str	r1, variable
	b	main

	.org	0x80
main:
	mov	r1, #1
	str	r1, variable
	b	exit

	.org	0x1B4
exit:
	b	exit

	.org	0x200
variable:
	.word	0
