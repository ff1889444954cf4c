@ Program that BoardTest.AT91SAM9263EK RunProgram downloads, built in this folder with:
@   arm-none-eabi-as -o test.o test.s
@   arm-none-eabi-ld -Ttext=0x300000 -e _start -o test.elf test.o
@ At RAM_START 0x300000: start +0x0, main +0x80, exit +0x1C8, variable +0x210.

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

	.org	0x1C8
exit:
	b	exit

	.org	0x210
variable:
	.word	0
