%------------------------------------------------------------------------------
% A small problem of this project in the place of the library problem that
% atp.Zenon's main proves: an operation has at most one identity element.
%------------------------------------------------------------------------------
fof(e1_identity,axiom,
    ! [X] : ( op(e1,X) = X & op(X,e1) = X ) ).

fof(e2_identity,axiom,
    ! [X] : ( op(e2,X) = X & op(X,e2) = X ) ).

fof(identity_unique,conjecture,
    e1 = e2 ).
