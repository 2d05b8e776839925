%------------------------------------------------------------------------------
% File     : util-SOC001+1 : input of the util commands (TSTPCreator, Quoter)
% Domain   : Syllogism
% Problem  : Socrates is mortal
% English  : Every human is mortal and Socrates is a human, so Socrates is
%            mortal.
% Status   : Theorem
%------------------------------------------------------------------------------
fof(humans_are_mortal,axiom,
    ! [X] : ( human(X) => mortal(X) ) ).

fof(socrates_is_human,axiom,
    human(socrates) ).

fof(socrates_is_mortal,conjecture,
    mortal(socrates) ).
%------------------------------------------------------------------------------
